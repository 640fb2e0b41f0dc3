package unnamed;

// One run of the MIDlet with a file-backed record store, for SaveTest: "new" plays a new game to a
// save that differs from a new game's (a grenade thrown, then a reload after death) and quits
// through the exit page; "continue" continues. Either prints what it ends with.
public final class SaveSession {

  public static void main(String[] args) {
    try {
      run(args[0]);
    } finally {
      System.exit(0);
    }
  }

  private static void run(String mode) {
    Host.start("file");
    Player player;
    if (mode.equals("new")) {
      Host.newGame();
      player = GameCanvas.player;
      Host.key('0');
      Host.canvas.hideNotify();
      player.hurt(player.stats[1]);
      Host.key(Host.SOFT_RIGHT);
      Host.waitFor(() -> GameCanvas.deathTimer == 0, 5000);
      Host.key(Host.FIRE);
      Host.waitState(4);
      Host.quitToMenu();
      Host.menuItem(7);
      Host.key(Host.SOFT_RIGHT);
      Host.key(Host.SOFT_RIGHT);
      Host.waitFor(() -> Host.calls.contains("notifyDestroyed"), 5000);
    } else {
      GameCanvas.emulatorCheck = false;
      Host.menuItem(1);
      Host.waitState(4);
      player = GameCanvas.player;
    }
    System.out.println("RESULT level " + GameCanvas.level + " grenades " + player.stats[37] + " mode "
        + GameCanvas.startMode);
  }
}
