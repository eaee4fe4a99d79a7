/*
 * A loading screen that holds until the stage is flagged active and ready, then applies the new
 * stage once and hands over to the play screen. reset() runs when the screen is entered: it clears
 * the per-map world lists, timers and UI holders and turns warm-up back on. setStage records how
 * the player enters and shows this screen. Each update() call then waits for both flags, a short
 * download wait and an eleven-tick warm-up. After that it stops the player, reloads cached map
 * data, sets up map-type-specific slots or paths, places the player and starts audio and network.
 */
package game3;

import game3.com.silvershield.onepiece.Fonts;
public final class LevelController extends BaseScreen {

  /**
   * Game.time at reset; update() compares it in milliseconds to cap the wait for downloads.
   */
  private long stageStartTime;
  /**
   * update() does nothing until both this and active are true.
   */
  public static boolean ready;
  public static boolean active;
  public static boolean warmingUp;
  /** The map data of the current map (null for a map without): each level start reads it again. */
  public byte[] cachedData;
  /**
   * Entry mode set by setStage: in update(), 2 runs the map-edge handling and 1 adds the entry
   * sprite.
   */
  public static byte mode;
  /**
   * The music and effect ids are handed to Game.overlay.play once the stage is applied.
   */
  public static byte musicId;
  public static short effectId;
  /**
   * Counts every update() call, including the calls that only wait.
   */
  private int tickCount;
  /**
   * Counts warm-up ticks; it is cleared when warm-up ends and again on reset.
   */
  private int warmupTicks;

  /**
   * Copied into Audio.frameRate when the stage starts.
   */
  public byte frameRate = -1;

    /**
     * Puts the static flags back to their starting state: inactive, not ready, warming up, mode 0.
     * The static initializer calls it.
     */
    public static void cinitclone() {
        active = false;
        LevelController.ready = false;
        LevelController.warmingUp = true;
        mode = 0;
    }
static {
        Static.regClass(89);
        cinitclone();
    }
public LevelController() {
    tickCount = 0;
    warmupTicks = 0;
  }

  /**
   * Clearing active and raising warmingUp makes update() wait again for the next stage. The
   * per-map lists and every panel, dialog and menu holder are dropped so that nothing from the old
   * map survives.
   */
  public final void reset() {
    active = false;
    Game.touchPending = false;
    warmingUp = true;
    World.menuOpen = true;
    World.menuVisible = false;
    World.releaseResources(1);
    super.reset();
    stageStartTime = Game.time;
    if (BarDraw.shown) {
      BarDraw.shown = false;
    }
    Game.timer.clear();
    World.enemies.clear();
    World.effects.clear();
    World.spawnQueue.clear();
    tickCount = 0;
    warmupTicks = 0;
    Game.overlay = null;
    World.hud.clear();

    // Cached bar and runner images are dropped only when the map itself changed.
    if (Game.map.changed()) {
      BarDraw.cache = null;
      RunnerScene.images = null;
    }
    World.releaseResources(2);
    SceneCache.scene = null;
    PopupHolder.popup = null;
    DialogHolder.dialog = null;
    MenuHolder.menu = null;
    ListHolder.list = null;
    ListPanel.instance = null;
    InventoryPanel.instance = null;
    FormHolder.form = null;
    PanelHolder.panel = null;
  }

  public final void onHide() {
    Game.pendingState = 2;
  }

  /**
   * The server starts the stage: the way the player enters it is kept for update(), and the
   * loading screen shows until update() has applied the new map.
   */
  public final void setStage(byte stage) {
    mode = stage;
    if (Game.currentScreen != this) {
      show();
    }
  }

  /**
   * Draws a black screen with the loading text centred and a spinner in the bottom-right corner
   * whose frame is Game.tick modulo its frame count. Exceptions are printed so a paint failure
   * does not escape.
   */
  public final void paint(game3.com.silvershield.onepiece.Canvas graphics) {
    try {
      Game.paintBackground(graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, game3.com.silvershield.onepiece.Display2.screenWidth, game3.com.silvershield.onepiece.Display2.screenHeight);
      graphics.drawImage(BaseHandler.loadingText, 
        game3.com.silvershield.onepiece.Display2.centerX, 
        game3.com.silvershield.onepiece.Display2.screenHeight / 2, 
        3);
      BasePanel.spinner.draw(Game.tick % BasePanel.spinner.frameCount, 
        game3.com.silvershield.onepiece.Display2.screenWidth - BasePanel.spinner.width, 
        game3.com.silvershield.onepiece.Display2.screenHeight - BasePanel.spinner.height, 
        0, 
        3, 
        graphics);
    }
    catch (Exception e) {
      Exception caught = e;
      e.printStackTrace();
    }
  }

  public final void update() {
    try {
      tickCount++;

      if (!active || !ready) {
        return;
      }
      // wait for the pending downloads, but no longer than 15 seconds
      if (Downloads.queue.size() > 20) {
        // This is integer division, so 15.9 seconds still counts as 15 and the wait goes on. With
        // more than 20 queued downloads at 16 seconds, the stage proceeds.
        if ((Game.time - stageStartTime) / 1000L <= 
          15L) {
          return;
        }
      }
      World.releaseResources(3);
      // warmupTicks reaches 11 before warmingUp clears, and that tick still returns, so the stage
      // is applied on the following call.
      if (warmingUp) {
        warmupTicks++;
        if (warmupTicks > 10) {
          warmingUp = false;
          warmupTicks = 0;
        }
        return;
      }
      // Drops null or removed units; i-- keeps the element that shifts into slot i from being
      // skipped.
      for (int i = 0; i < World.units
        .size(); i++) {
        Actor actor;
        if ((actor = (Actor) World.units.get(i)) == null || actor.removed) {
          World.units.remove(actor);
          i--;
        }
      }
      // Without cached data the current map is kept as loaded.
      if (cachedData != null) {
        Game.map.load(cachedData);
      }

      // Path, targets and action are cleared and the target set to the current position, so the
      // player stands still on arrival.
      World.session.path = null;
      World.session.target = null;
      World.session.pendingTarget = null;
      World.session.action = 0;
      World.session.stopMoving();
      World.session.delay = 0;
      World.session.targetX = World.session.x;
      World.session.targetY = World.session.y;
      World.releaseResources(4);
      Actor actor;
      // When hasPet is set and an actor with the session id exists, it is moved onto the player's
      // position.
      if (World.session.hasPet && (actor = Actor.findById(World.session.id)) != null) {
        actor.moveTo(World.session.x, World.session.y);
      }
      BarDraw.selectedIndex = -1;
      BarDraw.hoverIndex = -1;
      BarDraw.topBar.scrollOffset = 0;
      BarDraw.topBar.selected = 0;
      BarDraw.topBar.scrollSpeed = 0;
      BarDraw.bottomBar.scrollOffset = 0;
      Hero.setTargetMode(false);
      // Becomes Hero.initialized at the end; it is true only when the map-edge path cannot be
      // used.
      boolean keepInitialized = false;

      if (Audio.mapType == 3) {
          // Picks a random spawn point and asks for a path between it and the player's tile, with
          // a limit of 200.
          Hero.lastPick = MathUtil.nextInt(Actor.spawnPoints.length);
          World.session.path = Game.map.findPath(Actor.spawnPoints[Hero.lastPick][0], 
            Actor.spawnPoints[Hero.lastPick][1], 
            World.session.x / Audio.tileSize, 
            World.session.y / Audio.tileSize, 
            200, 
            World.session);
      }
      if (Audio.mapType == 4) {
      CharacterClass found = null;
      // Only the first inventory entry of kind 4 (a sea skill, Hero.tryCastSkill) is used.
      for (int i = 0; i < Hero.cacheA.size(); i++) {
        CharacterClass item;
        // Only entries of kind 4 count; with none, every slot is cleared below.
        if ((item = (CharacterClass) Hero.cacheA.get(i)).kind == 4) {
          found = item;
          break;
        }
      }
      if (found != null) {
        SlotItem slotItem = new SlotItem(found.id, found.iconId);
        slotItem.expireTime = found.count;
        slotItem.slotIndex = found.slot;
        slotItem.castable = false;

        // In each row, the first occupied slot whose entity has origin 0 gets the skill, and later
        // origin-0 slots are emptied. Swapping 0 and 2 makes a three-column row go 2, 1, 0; any
        // columns from 3 up keep their order.
        for (int i = 0; i < Hero.slotGrid.length; i++) {
          boolean b = true;
          for (int j = 0; j < Hero.slotGrid[i].length; j++) {
            // column 2 is visited before column 0
            int col;
            if ((col = j) == 0) {
              col = 2;
            }
            else if (col == 2) {
              col = 0;
            }
            TargetSelector slot;
            if ((slot = Hero.slotGrid[i][col]).currentEntity != null && 
              slot.currentEntity.origin == 0) {
              if (b) {
                Hero.slotGrid[i][col].setEntity(slotItem,
                  slotItem.slotIndex);
                b = false;
              }
              else {
                Hero.slotGrid[i][col].currentEntity = null;
              }
            }
          }
        }
      }
      else {
        // With no matching skill, every occupied slot in the grid is emptied.
        for (int i = 0; i < Hero.slotGrid.length; i++) {
          for (int j = 0; j < Hero.slotGrid[i].length; j++) {
            TargetSelector slot;
            if ((slot = Hero.slotGrid[i][j]).currentEntity != null) {
              Hero.slotGrid[i][j].currentEntity = null;
            }
          }
        }
      }
      }
      else if (World.mode == 0 && 
        Audio.autoTravel) {
        if (
          mode == 2) {
          // near a map edge: move to the border and walk back to the start column
          if (World.session.x < 
            100 || 
            World.session.x > 
            Game.map.pixelWidth - 100) {
            // Rounds down to a multiple of 24; for example, x 70 gives 48.
            int startX = World.session.x / 
            24 * 24;

            // The player is put at x 0 on the left edge, or one tile in from the right edge.
            if (World.session.x < 100) {
              World.session.x = 0;
            }
            else {
              World.session.x = 
                Game.map.pixelWidth - 
                Audio.tileSize;
            }

            World.session.targetX = 
              World.session.x;
            World.session.targetY = 
              World.session.y;
            World.session.path = 
              Game.map.findPath(startX / Audio.tileSize, 
                World.session.y / 
                Audio.tileSize, 
                World.session.x / 
                Audio.tileSize, 
                World.session.y / 
                Audio.tileSize, 
                20, 
                World.session);
            World.session.facing = 1;
            Hero.initialized = false;
            // With no path, or one over 20 steps, the player goes back to startX and
            // Hero.initialized stays true.
            if (World.session.path == null || World.session.path.length > 20) {
                World.session.x = startX;
                Hero.initialized = true;
                keepInitialized = true;
            }
          } 
        } else if (
          mode == 1) {
          // Adds sprite 32 at the player's position, with the session's id, class and direction.
          World.addSprite((short) 32, 0, 
            World.session.x, 
            World.session.y, 
            World.session.id, 
            World.session.classId, 
            ((byte)World.session.direction), 
            World.session);
        }
      }

      Hero.initialized = keepInitialized;

      // The overlay is created once and then reused for each stage's music and effect.
      if (Game.overlay == null) {
        Game.overlay = new Overlay();
      }
      Game.overlay.play(musicId, effectId);
      Audio.frameRate = frameRate;
      Game.menuScreen.refresh();
      BarDraw.messageOffset = 0;
      Game.panelTop = 
        game3.com.silvershield.onepiece.Display2.screenHeight / 4 * 3;
      // The title width is the map name's width plus 20, but at least 100; a 60-pixel name gives
      // 100.
      if ((BarDraw.titleWidth = 
        Fonts.normal.stringWidth(Audio.mapName(Game.map.mapId)) + 
        20) < 
        100) {
        BarDraw.titleWidth = 100;
      }

      if (Audio.entryPoints != null && 
        World.mode == 0) {
        // Only the first entry matching both the map id and the map the player came from places
        // the player.
        for (int i = 0; i < Audio.entryPoints.length; i++) {
          // Column 0 is the map id and column 1 the previous map; columns 2 to 4 are passed to
          // placeAt.
          if (Audio.entryPoints[i][0] == Game.map.mapId && 
            Audio.entryPoints[i][1] == Game.map.previousMapId) {
            World.session.placeAt((byte)Audio.entryPoints[i][2], 
              (int)Audio.entryPoints[i][3], 
              (int)Audio.entryPoints[i][4]);
            break;
          }
        }
      }
      Network.getInstance().start();
      if (World.touchControls == null) {
        // When the guide's step queue is first created, the guide arrow is hidden only if a guide
        // step is set.
        World.touchControls = new game3.com.silvershield.onepiece.EntityList();
        if (World.focusIndex >= 0) {
          Controls.setVisible(false);
        }
      }

      // On map 1 with focus index 14, control 14 is added.
      if (Game.map.mapId == 1 && World.focusIndex == 14) {
        World.addControl(14, 0);
      }

      // The map name is wrapped at a width of 70 for the title lines.
      Audio.mapTitleLines = 
        Fonts.normal.wrap(Audio.mapName(Game.map.mapId), 70);

      Network.getInstance().refresh();
      // The stage is in place: the map screen takes over from the loading screen.
      Game.playScreen.show();
    }
    catch (Exception ex) {
      // A failure is printed and the screen stays on loading; the next call retries from the top.
      Exception caught = ex;
      ex.printStackTrace();
    }
  }


}
