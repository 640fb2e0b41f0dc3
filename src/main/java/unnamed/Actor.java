package unnamed;

import javax.microedition.lcdui.Graphics;

// One shell of the 120. Plain records get a plain Actor; the classes that createActorShell names
// extend it. Positions are in 1/256 pixel, the point between the feet.
public class Actor {

  // Live flags: the low 16 bits are the record's flags, the upper ones the actor's state.
  public static final int REMOVED = 2;
  public static final int ALWAYS_ACTIVE = 4;
  public static final int VISIBLE = 8;
  public static final int SAVED = 0x10;
  public static final int SOLID = 0x400000;
  public static final int CONTROL = 0x40000000;
  public static short[] tmpRect = new short[4];
  public static int frameCounter;
  public int id = -1;
  public short typeIndex;
  public int flags;
  public int posX;
  public int posY;
  public int direction = 1;
  public int action;
  public int depth;
  public int mode;
  public Sprite sprite;
  // 1 health, 2 its maximum, 15 how a script follows this actor, 37 grenades, 38 score.
  public short[] stats = new short[40];
  public int scriptIndex = -1;
  public int scriptStep;
  public boolean scriptedAction;
  public boolean scriptedMove;
  public boolean finished;
  // Frames left of a scripted action, and the goal of a scripted move.
  public int actionTimer;
  public int moveX;
  public int moveY;
  protected boolean hold;
  protected int velocityX;
  protected int velocityY;
  private int nextAnimation = -1;
  private boolean loop = true;
  private boolean animating;

  public static final void setProperty(int index, short property, int value) {
    GameData.actorData[GameData.actorOffsets[index] + property] = (short) value;
  }

  // Takes the record's state; false leaves the shell free (a removed record, unless forced).
  public boolean setup(int slot, int index, boolean force) {
    if (index >= 0) {
      int offset = GameData.actorOffsets[index];
      short recordFlags = GameData.actorData[offset + 2];
      if ((recordFlags & REMOVED) != 0 && !force) {
        return false;
      }
      typeIndex = GameData.actorData[offset];
      flags = recordFlags & 0xffff;
      action = GameData.actorData[offset + 3];
      direction = GameData.actorData[offset + 7];
      posX = GameData.actorData[offset + 8] << 8;
      posY = GameData.actorData[offset + 9] << 8;
    }
    id = index;
    depth = posY >> 8;
    mode = 0;
    scriptIndex = -1;
    scriptedAction = false;
    scriptedMove = false;
    finished = false;
    hold = false;
    short animation = GameData.typeAnimations[typeIndex];
    sprite = animation >= 0 && GameData.animations[animation] != null ? new Sprite(GameData.animations[animation]) : null;
    setAction(action);
    return true;
  }

  public void activate() {
  }

  public void preUpdate() {
    if (animating && sprite != null && (frameCounter & 1) == 0 && sprite.nextFrame() && !loop) {
      if (nextAnimation >= 0) {
        setAnimation(nextAnimation, -1, true);
      } else {
        animating = false;
        sprite.frame = sprite.layer.frameCounts[sprite.image] - 1;
      }
    }
  }

  public void think() {
  }

  public void move() {
    step(velocityX, velocityY);
    velocityX = 0;
    velocityY = 0;
  }

  // Moves by dx, dy; a SOLID actor keeps out of walls and whatever blocks().
  protected final void step(int dx, int dy) {
    if (!hasFlags(SOLID) || free((posX + dx) >> 8, posY >> 8)) {
      posX += dx;
    }
    if (!hasFlags(SOLID) || free(posX >> 8, (posY + dy) >> 8)) {
      posY += dy;
    }
    depth = posY >> 8;
  }

  private boolean free(int x, int y) {
    if (GameCanvas.map.data.blocked(x, y)) {
      return false;
    }
    for (int i = GameCanvas.firstActive; i >= 0; i = GameCanvas.nextActor[i]) {
      if (GameCanvas.actors[i] != this && GameCanvas.actors[i].blocks(x, y)) {
        return false;
      }
    }
    return true;
  }

  public boolean blocks(int x, int y) {
    return false;
  }

  public boolean contains(int x, int y) {
    GameCanvas.actorRect(id, tmpRect);
    return x >= tmpRect[0] && x <= tmpRect[2] && y >= tmpRect[1] && y <= tmpRect[3];
  }

  // Health (stats[1]) falls by damage; at 0 the actor dies, once.
  public final void hurt(int damage) {
    if (stats[1] <= 0) {
      return;
    }
    stats[1] -= damage;
    if (stats[1] <= 0) {
      stats[1] = 0;
      die();
    }
  }

  protected void die() {
  }

  public void paint(Graphics g) {
    if (sprite != null) {
      sprite.drawSprite(g, sprite.image, sprite.frame, (posX >> 8) - Camera.x, (posY >> 8) - Camera.y,
          direction == -1, null);
    }
  }

  // An actor that the running script or the story is moving keeps its shell out of view.
  public boolean deactivate() {
    return !(GameCanvas.currentScript >= 0 && scriptIndex >= 0) && !scriptedMove && !scriptedAction;
  }

  public void onDeactivated() {
    if (sprite != null) {
      sprite.release();
      sprite = null;
    }
  }

  public final boolean hasFlags(int mask) {
    return (flags & mask) != 0;
  }

  // Below 0x4000 a field of the record; from 0x4000 up a stat.
  public final short getProperty(int property) {
    if (property >= 0x4000) {
      return stats[property - 0x4000];
    }
    return GameData.actorData[GameData.actorOffsets[id] + property];
  }

  public final void setFrame(int frame) {
    if (sprite != null && frame >= 0) {
      sprite.frame = frame;
    }
  }

  public final void setDirection(int newDirection) {
    direction = newDirection;
  }

  // The action is also the image of the actor's animation.
  public final void setAction(int newAction) {
    action = newAction;
    setAnimation(newAction, -1, true);
  }

  // Property ids, then stat indexes, that a door saves; null saves nothing.
  public byte[][] getSaveFields() {
    return null;
  }

  // Plays this actor's part of the running script up to the script's step: a {dx, dy} a step.
  public final void stepScript() {
    short[] steps = GameData.scriptData[GameCanvas.currentScript][scriptIndex];
    while (scriptStep <= GameCanvas.scriptPos && scriptStep * 2 + 1 < steps.length) {
      int dx = steps[scriptStep * 2];
      posX += dx << 8;
      posY += steps[scriptStep * 2 + 1] << 8;
      if (dx != 0) {
        setDirection(dx < 0 ? -1 : 1);
      }
      scriptStep++;
    }
    depth = posY >> 8;
  }

  public final void runScriptedAction() {
    if (actionTimer > 0 && --actionTimer == 0) {
      finished = true;
      setAction(0);
    }
  }

  // Walks two pixels a frame towards moveX, moveY.
  public final void runScriptedMove() {
    int dx = moveX - posX;
    int dy = moveY - posY;
    if (Math.abs(dx) <= 512 && Math.abs(dy) <= 512) {
      posX = moveX;
      posY = moveY;
      finished = true;
    } else {
      posX += Math.max(-512, Math.min(512, dx));
      posY += Math.max(-512, Math.min(512, dy));
      setDirection(dx < 0 ? -1 : 1);
    }
    depth = posY >> 8;
  }

  public final void setHold(boolean held) {
    hold = held;
  }

  public final void clearScript() {
    scriptIndex = -1;
    scriptStep = 0;
  }

  public final void setAnimation(int animation, int next, boolean loops) {
    if (sprite == null) {
      return;
    }
    sprite.setImage(animation);
    nextAnimation = next;
    loop = loops;
    animating = true;
  }

  public final void setStateFlags(int bits) {
    flags |= bits;
  }

  public final void followCamera() {
    Camera.targetX = posX >> 8;
    Camera.targetY = posY >> 8;
  }
}
