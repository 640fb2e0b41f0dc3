package unnamed;

// The one input handler; GameCanvas keeps it in a field.
public final class InputHandler {

  private static InputHandler instance;

  public static final InputHandler getInstance() {
    if (instance == null) {
      instance = new InputHandler();
    }
    return instance;
  }
}
