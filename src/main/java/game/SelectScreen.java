/*
 * Runs the screen where the player picks one of the party slots held in the static slots list,
 * drawn at three fixed positions, and then swaps it with another slot or skips. Buttons, keys and
 * taps all end up in onCommand. Its case 0 moves phase from 0 (nothing picked) to 1 (first slot
 * walking onto the cursorSprite) to 2 (second slot picked, swap sent). onTick moves each slot
 * through its animation states and presses playButton again when the phase 2 animation ends. A
 * separate confirming mode lets the player choose a slot and sends it through EffectManager.
 * onEnter must run before painting or ticking, because it builds slotPositions and the buttons.
 */
package game;

public final class SelectScreen extends Screen2 {

    /**
     * Counts onTick calls; every 100th tick refreshes the timer label of one slot in turn.
     */
    private int tick = 0;
    /**
     * Shared across instances and reset by initStatics; index i is drawn at slotPositions[i], so
     * at most three entries are placed.
     */
    public static game.com.silvershield.onepiece.EntityList slots;
    /**
     * Per-slot touch buttons built by refreshButtons in confirming mode, then painted and fed
     * pointer events.
     */
    private game.com.silvershield.onepiece.EntityList buttons = new game.com.silvershield.onepiece.EntityList();
    private Button playButton;
    private Button exitButton;
    private Button confirmButton;
    private Button switchButton;
    /**
     * Index of the selected position, 0 to 2; a value past the last filled slot selects an empty
     * position, and case 0 opens EquipMenu for it.
     */
    private int cursor;
    /**
     * With hitHeight, sets a tap box per slot: for a slot at (x, y) it covers x-20..x+20 and
     * y-70..y+10.
     */
    private int hitWidth = 40;
    private int hitHeight = 80;
    /**
     * Added to swayOffset each tick; it is always +4 or -4.
     */
    private int swayStep = 4;
    /**
     * 0 before any pick, 1 once the first slot is picked, 2 once a second, different slot is
     * picked and the swap animation runs.
     */
    private byte phase = 0;
    /**
     * Three [x, y] pairs filled in onEnter.
     */
    private int[][] slotPositions;
    /**
     * Kept between -52 and 4 by the bounce in onTick; divided by 10 it gives the vertical bob of
     * the cursorSprite and of a mounted slot.
     */
    private int swayOffset;
    /**
     * Index of the slot picked in phase 0, or -1 after initStatics.
     */
    public static byte lastSlot;
    public static short lastCardId;
    static {
        // Statics are set at class load through initStatics, which can also be called later to
        // reset them.
        Static.regClass(20);
        initStatics();
    }

    public static void initStatics() {
        slots = new game.com.silvershield.onepiece.EntityList();
        lastSlot = -1;
        lastCardId = 0;
        confirming = false;
        blinkPos = 0;
        blinkDir = true;
    }

    public static SelectScreen getInstance() {
        if (GameState.selectScreen == null) {
            GameState.selectScreen = new SelectScreen();
        }
        return GameState.selectScreen;
    }

    public final void goBack() {
        GameState.pendingScreen = 2;
    }

    public static boolean confirming;
    /**
     * Poses shown one per tick while a slot is in state 2; its 15 entries set how long that pickup
     * animation lasts.
     */
    private int[] frameDelays = new int[]{8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Placed at (width / 7) * 4, since the shift binds after the division, and at height - 105.
     * The picked slot walks to it, and in phase 1 the slot rides it as a mount.
     */
    private Fighter cursorSprite = new Fighter((short) 0, game.com.silvershield.onepiece.Frame.width / 7 << 2, game.com.silvershield.onepiece.Frame.height - 105, 0, (byte) 2);
    /**
     * Ping-pong frame index of the cursor animation, shared with blinkDir, which says whether it
     * is counting up.
     */
    public static int blinkPos;
    public static boolean blinkDir;

    /**
     * Command codes come from the Buttons built here: 0 select or cancel, 1 back, 2 confirm, 3
     * dialog Ok, 4 choose the slot given in param, and 5 skip. Every path reaches super.onCommand
     * except an out-of-range case 4.
     */
    public final void onCommand(int cmd, int param) {
        switch (cmd) {
            case 3: {
                confirming = true;
                refreshButtons();
                GameState.closeDialog();
                break;
            }
            // Outside confirming mode, a dialog is opened whose Ok button sends command 3. Inside
            // it, key devices treat the press as choosing the cursor slot; touch devices use the
            // per-slot buttons instead.
            case 2: {
                if (confirming) {
                    if (!GameState.touchScreen) {
                        onCommand(4, cursor);
                    }
                } else {
                    GameState.showDialog(Text.confirmPrompt, new Button("Ok", 3, this), true);
                }
                break;
            }
            case 1: {
                GameState.mainScreen.onEnter();
                break;
            }
            case 0: {
                // In confirming mode this button is Cancel, so it only leaves the mode.
                if (confirming) {
                    confirming = false;
                    refreshButtons();
                    break;
                }
                if (cursor > slots.size() - 1) {
                    EquipMenu.getInstance().enter(this);
                    break;
                }
                Actor slot = (NpcUnit) slots.get(cursor);
                // A status 1 slot cannot be picked; the request is sent to EffectManager instead.
                if (slot.status == 1) {
                    EffectManager.getInstance().sendSlotAction((byte) 1, slot.cardId);
                    break;
                }
                // Starts the pickup animation; onTick then walks the slot over and mounts it on
                // the cursorSprite.
                if (phase == 0) {
                    lastSlot = (byte) cursor;
                    lastCardId = slot.cardId;
                    slot.state = 2;
                    slot.frame = 0;
                    phase = 1;
                    refreshButtons();
                    break;
                }
                if (phase == 1) {
                    // Picking the already chosen card again does nothing. Any other card starts
                    // its own pickup, and when that ends onTick presses playButton, which comes
                    // back here with phase 2.
                    if (slot.cardId != lastCardId) {
                        slot.state = 2;
                        slot.frame = 0;
                        phase = 2;
                        slot.label = Text.swappingStatus;
                    }
                    break;
                }
                // Sends the swap and state, shows a wait notice, and saves both records.
                if (phase == 2) {
                    EffectManager.getInstance().sendSwap(lastCardId, (byte) 1, slot.cardId);
                    EffectManager.getInstance().sendState((byte) 3);
                    GameState.showNotice(Text.waitNotice, false);
                    DataFiles.save(GameState.mainScreen.primaryRecord.toBytes(), GameState.mainScreen.secondaryRecord.toBytes());
                }
                break;
            }
            case 4: {
                // The cursor is updated before the range check, so an out-of-range param still
                // moves it but sends nothing.
                cursor = param;
                if (cursor < 0 || cursor >= slots.size()) {
                    return;
                }
                Actor slot = (NpcUnit) slots.get(cursor);
                EffectManager.getInstance().sendSlotAction((byte) 0, slot.cardId);
                GameState.showNotice(Text.waitNotice, true);
                break;
            }
            case 5: {
                // Skip sends the swap with second card 0 and saves without showing a notice.
                EffectManager.getInstance().sendSwap(lastCardId, (byte) 0, (short) 0);
                EffectManager.getInstance().sendState((byte) 3);
                DataFiles.save(GameState.mainScreen.primaryRecord.toBytes(), GameState.mainScreen.secondaryRecord.toBytes());
                break;
            }
        }
        super.onCommand(cmd, param);
    }

    public final void onEnter() {
        this.centerButton = null;
        this.leftButton = null;
        this.rightButton = null;
        this.extraButton = null;
        this.phase = 0;
        confirming = false;
        this.tick = 0;
        // The middle slot sits at centerX, 10 px above the two side slots, which are 60 px to its
        // left and right.
        this.slotPositions = Grid.create(3, 2);
        this.slotPositions[0][0] = game.com.silvershield.onepiece.Frame.centerX;
        this.slotPositions[0][1] = game.com.silvershield.onepiece.Frame.height - 50;
        this.slotPositions[1][0] = game.com.silvershield.onepiece.Frame.centerX - 60;
        this.slotPositions[1][1] = game.com.silvershield.onepiece.Frame.height - 40;
        this.slotPositions[2][0] = game.com.silvershield.onepiece.Frame.centerX + 60;
        this.slotPositions[2][1] = game.com.silvershield.onepiece.Frame.height - 40;
        this.playButton = new Button(Text.selectLabel, 0, this);
        this.exitButton = new Button(Text.backLabel, 1, this);
        this.exitButton = BaseModule.anchorButton(this.exitButton, 1);
        this.switchButton = new Button(Text.skipLabel, 5, this);
        this.switchButton = BaseModule.anchorButton(this.switchButton, 0);
        if (!GameState.touchScreen) {
            // Without a touch screen, the skip button is re-anchored with 2 instead of 0.
            this.switchButton = BaseModule.anchorButton(this.switchButton, 2);
        }
        this.confirmButton = new Button(Text.confirmLabel, 2, this);
        this.confirmButton = BaseModule.anchorButton(this.confirmButton, 2);
        this.refreshButtons();
        for (int i = 0; i < slots.size(); ++i) {
            Actor slot = (NpcUnit) slots.get(i);
            slot.x = this.slotPositions[i][0];
            slot.y = this.slotPositions[i][1];
        }
        GameScreen.hero = null;
        if (GameState.scenery == null) {
            GameState.scenery = new Scenery();
        }
        // currentScreen is read before super.onEnter, so it still names the screen being left;
        // coming back from mainScreen or EquipMenu keeps the scenery as it is.
        if (GameState.currentScreen != GameState.mainScreen && GameState.currentScreen != EquipMenu.getInstance()) {
            GameState.scenery.reset();
        }
        // Only an entry from mainScreen resets the cursor; returning from EquipMenu keeps the
        // position that opened it.
        if (GameState.currentScreen == GameState.mainScreen) {
            this.cursor = 0;
        }
        this.cursorSprite.visible = true;
        super.onEnter();
        GameState.resetInput();
    }

    public final void onPaint(game.com.silvershield.onepiece.Canvas g) {
        // Exceptions from the back scenery layers are swallowed so the rest of the frame still
        // draws.
        try {
            if (GameState.scenery != null) {
                GameState.scenery.paintBack(g);
                GameState.scenery.paintMiddle(g);
            }
        } catch (Exception e) {
        }
        g.drawImage(BaseModule.backgroundImage, game.com.silvershield.onepiece.Frame.centerX, GameFlags.canvasHeight / 2, 3);
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button) this.buttons.get(i);
            button.paint(g, button.x, button.y);
        }
        if (this.cursorSprite.visible) {
            this.cursorSprite.drawBase(g);
            this.cursorSprite.drawBody(g);
            this.cursorSprite.drawAnimated(g, GameState.animTick);
        }
        // Filled positions draw their slot; empty ones draw a placeholder, except in confirming
        // mode, where only filled slots can be chosen.
        for (int i = 0; i < 3; ++i) {
            if (i < slots.size()) {
                Actor slot = (NpcUnit) slots.get(i);
                slot.drawShadow(g, slot.x);
                int sy = slot.y - slot.lift;
                if (slot.mount != null) {
                    slot.mount.drawBase(g);
                    slot.mount.drawBody(g);
                    // A mounted slot follows the sway instead of its lift, and is drawn between
                    // the mount's body and its animated layer.
                    sy = slot.y - this.swayOffset / 10;
                }
                slot.drawFigure(g, slot.x, sy, slot.faceDirection, slot.pose);
                if (slot.mount != null) {
                    slot.mount.drawAnimated(g, GameState.animTick);
                }
            } else if (!confirming) {
                g.drawImage(Actor.emptySlotImage, this.slotPositions[i][0] + 1, this.slotPositions[i][1], 3);
                // The empty label on the third position shows only when at least two slots are
                // filled: with one slot, only position 1 is labelled.
                if (i < 2 || slots.size() > 1) {
                    BaseModule.drawPanel(g, this.slotPositions[i][0] - 15, this.slotPositions[i][1] - 32, 30, 16, (byte) 1, 4);
                    game.com.silvershield.onepiece.Fonts.main.drawString(g, Text.emptySlotLabel, this.slotPositions[i][0], this.slotPositions[i][1] - 30, 2);
                }
            }
            // The marker over the cursor slot is drawn only in key mode.
            if (i != this.cursor || !GameState.isKeyMode()) continue;
            if (confirming) {
                g.drawImage(BaseModule.pickArrowImage, this.slotPositions[i][0], this.slotPositions[i][1] - 52, 3);
                continue;
            }
            if (BaseModule.cursorAnimation.frameCount == 1) {
                // With a single-frame cursor animation, the image bobs up to 4 px using frameCount
                // % 5.
                g.drawImage(BaseModule.cursorAnimation.image, this.slotPositions[i][0], this.slotPositions[i][1] - 52 - GameState.frameCount % 5, 3);
                continue;
            }
            // blinkPos moves one frame every third paint and turns at both ends, so with 4 frames
            // it runs 0,1,2,3,2,1,0.
            if (blinkDir) {
                if (GameState.frameCount % 3 == 0) {
                    ++blinkPos;
                }
                if (blinkPos >= BaseModule.cursorAnimation.frameCount - 1) {
                    blinkDir = false;
                }
            } else {
                if (GameState.frameCount % 3 == 0) {
                    --blinkPos;
                }
                if (blinkPos <= 0) {
                    blinkDir = true;
                }
            }
            BaseModule.cursorAnimation.drawFrame(blinkPos, this.slotPositions[i][0], this.slotPositions[i][1] - 52 - 3, 0, 3, g);
        }
        if (GameState.scenery != null) {
            GameState.scenery.paintFront(g);
        }
        for (int i = 0; i < slots.size(); ++i) {
            if (i >= slots.size()) continue;
            Actor slot = (NpcUnit) slots.get(i);
            int tag = 0;
            // Tag 6 marks status 1 and tag 3 marks status 2; both drawName and drawLabel take it.
            if (slot.status == 1) {
                tag = 6;
            } else if (slot.status == 2) {
                tag = 3;
            }
            slot.drawName(g, (byte) tag, -1);
            slot.drawLabel(g, (byte) tag);
            if (slot.effect != null) {
                slot.effect.paint(g);
            }
        }
        // The right button is painted last so it sits above the scenery front layer.
        if (this.rightButton != null) {
            this.rightButton.paint(g, this.rightButton.x, this.rightButton.y);
        }
    }

    public final void onTick() {
        this.cursorSprite.update(game.com.silvershield.onepiece.Frame.width / 7 << 2, game.com.silvershield.onepiece.Frame.height - 105, this.swayOffset / 10, this.cursorSprite.facing);
        // About one tick in 40 picks a random sway direction. The bounds check after it still
        // wins: a positive offset forces -4 and anything below -50 forces +4, which keeps the
        // range -52..4.
        if (MathUtil.random(40) == 0) {
            if (MathUtil.random(2) == 0) {
                this.swayStep = 4;
            } else {
                this.swayStep = -4;
            }
        }
        if (this.swayOffset > 0 && this.swayStep > 0) {
            this.swayStep = -4;
        } else if (this.swayOffset < -50 && this.swayStep < 0) {
            this.swayStep = 4;
        }
        this.swayOffset += this.swayStep;
        if (GameState.scenery != null) {
            GameState.scenery.update();
        }
        int index;
        // The slot index cycles with tick / 100 % 3, so tick 200 checks slot 2. A slot with status
        // 1 or 2 gets its label rebuilt from remainingTime.
        if (this.tick % 100 == 0 && (index = this.tick / 100 % 3) < slots.size()) {
            Actor slot = (NpcUnit) slots.get(index);
            if (slot.status == 1) {
                slot.label = new StringBuffer(String.valueOf(Text.lockedPrefix)).append(" ").append(MathUtil.formatNumber((int) slot.remainingTime)).toString();
            } else if (slot.status == 2) {
                slot.label = new StringBuffer(String.valueOf(Text.restingPrefix)).append(" ").append(MathUtil.formatNumber((int) slot.remainingTime)).toString();
            } else {
                // Slots with no timer jump tick by 90, so with the increment at the end the next
                // check comes about 10 ticks later instead of 100.
                this.tick += 90;
            }
        }
        // state 0 idles, 2 plays the pickup frames, 1 walks to the target, 5 hops into place
        for (int i = 0; i < slots.size(); ++i) {
            Actor slot = (NpcUnit) slots.get(i);
            // Frame is advanced before the checks, so each state starts showing from frame 1 after
            // a reset to 0.
            slot.lastY = slot.y;
            slot.step(14);
            slot.updateEffects();
            ++slot.frame;
            if (slot.state == 0) {
                if (slot.frame > slot.idleFrames.length - 1) {
                    slot.frame = 0;
                }
                slot.pose = slot.idleFrames[slot.frame];
                continue;
            }
            if (slot.state == 2) {
                // After the last pickup pose the slot walks toward a point 10 px left of and 24 px
                // below the cursorSprite. In phase 2, pressing playButton re-enters case 0 to send
                // the swap.
                if (slot.frame > this.frameDelays.length - 1) {
                    slot.frame = 0;
                    slot.state = 1;
                    slot.targetX = this.cursorSprite.x - 10;
                    slot.targetY = this.cursorSprite.y + 24;
                    if (this.phase == 2) {
                        this.playButton.press();
                    }
                    continue;
                }
                slot.pose = this.frameDelays[slot.frame];
                continue;
            }
            if (slot.state == 1) {
                if (slot.frame > slot.walkFrames.length - 1) {
                    slot.frame = 0;
                }
                slot.pose = slot.walkFrames[slot.frame];
                slot.x += slot.velocityX;
                slot.y += slot.velocityY;
                // Within 12 px of the target the walk becomes a hop of about 6 ticks, using the
                // integer sixth of the remaining offset each tick; a 30 px gap moves 5 px per
                // tick. Phase 1 aims at the cursorSprite's y, other phases 2 px higher.
                if (Actor.distance(slot.x, slot.y, slot.targetX, slot.targetY) < 12) {
                    slot.velocityX = 0;
                    slot.velocityY = 0;
                    slot.state = 5;
                    if (this.phase == 1) {
                        slot.velocityX = (this.cursorSprite.x - 10 - slot.x) / 6;
                        slot.velocityY = (this.cursorSprite.y - slot.y) / 6;
                    } else {
                        slot.velocityX = (this.cursorSprite.x - 10 - slot.x) / 6;
                        slot.velocityY = (this.cursorSprite.y - 2 - slot.y) / 6;
                    }
                    slot.frame = 0;
                    slot.moveDirection = (slot.faceDirection = 2);
                    continue;
                }
                slot.advance();
                continue;
            }
            if (slot.state != 5) continue;
            slot.x += slot.velocityX;
            slot.y += slot.velocityY;
            slot.pose = 60;
            // Over frames 1 to 5 the lift goes 10, 12, 12, 7, and then 0 on landing.
            if (slot.frame < 2) {
                slot.lift = (slot.frame + 1) * 5;
            } else if (slot.frame == 2 || slot.frame == 3) {
                slot.lift = 12;
            } else if (slot.lift > 3) {
                slot.lift = 12 - (slot.frame - 3) * 5;
            }
            if (slot.frame == 5) {
                slot.lift = 0;
                slot.state = 0;
                slot.velocityX = (slot.velocityY = 0);
                // In phase 1 the slot snaps onto the cursorSprite and becomes its mount; the
                // cursorSprite is hidden because it is now painted through slot.mount. Other
                // phases leave the slot standing 30 px left of it.
                if (this.phase == 1) {
                    slot.x = this.cursorSprite.x - 10;
                    slot.y = this.cursorSprite.y;
                    this.cursorSprite.visible = false;
                    slot.mount = this.cursorSprite;
                    if (slots.size() > 1) {
                        slot.label = Text.mountedStatus;
                    }
                } else {
                    slot.x = this.cursorSprite.x - 30;
                    slot.y = this.cursorSprite.y - 2;
                }
                // With one slot there is no second pick, so landing sends the swap at once.
                if (slots.size() == 1) {
                    EffectManager.getInstance().sendSwap(lastCardId, (byte) 0, slot.cardId);
                    EffectManager.getInstance().sendState((byte) 3);
                    GameState.showNotice(Text.waitNotice, false);
                }
                // Only one landing is handled per tick; later slots skip this tick's update.
                break;
            }
        }
        ++this.tick;
        // In phase 1 the cursor is pushed off the picked slot or back from outside the list; a
        // value of 3 is wrapped later in onKeys.
        if (this.phase == 1 && slots.size() > 1 && (this.cursor < 0 || this.cursor >= slots.size() || this.cursor == lastSlot)) {
            ++this.cursor;
        }
    }

    public final void onKeys() {
        // Input is ignored while the swap animation runs.
        if (this.phase == 2) {
            return;
        }
        if (GameState.isKeyPressed(0)) {
            // In phase 1 the picked slot is skipped: with slot 1 picked, key 0 only moves the
            // cursor from 2 to 0.
            if (this.phase == 1 && lastSlot == 1) {
                if (this.cursor == 2) {
                    this.cursor = 0;
                }
            } else if (this.cursor == 0 || slots.size() > 1) {
                if (this.cursor == 0) {
                    this.cursor = 1;
                } else if (this.cursor == 1) {
                    this.cursor = 2;
                } else if (this.cursor == 2) {
                    this.cursor = 0;
                }
            }
            // The key is released so that one press moves the cursor only once.
            GameState.releaseKey(0);
        } else if (GameState.isKeyPressed(2)) {
            if (this.phase == 1 && lastSlot == 0) {
                if (this.cursor == 1) {
                    this.cursor = 2;
                }
            } else if (this.cursor == 1 || slots.size() > 1) {
                if (this.cursor == 0) {
                    this.cursor = 2;
                } else if (this.cursor == 1) {
                    this.cursor = 0;
                } else if (this.cursor == 2) {
                    this.cursor = 1;
                }
            }
            GameState.releaseKey(2);
        }
        // The upper bound passed to wrap is the last filled slot while confirming, and 2
        // otherwise.
        if (confirming) {
            this.cursor = BaseModule.wrap(this.cursor, slots.size() - 1, true);
        } else {
            this.cursor = BaseModule.wrap(this.cursor, 2, true);
        }
        super.onKeys();
    }

    public final void onPointer() {
        if (this.phase == 2) {
            return;
        }
        if (GameState.pointerPressed) {
            for (int i = 0; i < this.slotPositions.length; ++i) {
                // A tap in a slot's box selects it. While confirming, only filled slots are
                // accepted and they press confirmButton. Otherwise the first empty position is
                // also accepted and playButton is pressed, which opens EquipMenu for it. The tap
                // is then consumed so the buttons below do not also get it.
                if (GameState.isPointerIn(this.slotPositions[i][0] - this.hitWidth / 2, this.slotPositions[i][1] - this.hitHeight + 10, this.hitWidth, this.hitHeight)) {
                    if (confirming) {
                        if (i < slots.size()) {
                            this.cursor = i;
                            this.confirmButton.press();
                        }
                    } else if (i <= slots.size()) {
                        this.cursor = i;
                        this.playButton.press();
                    }
                    GameState.pointerPressed = false;
                    break;
                }
            }
        }
        for (int i = 0; i < this.buttons.size(); ++i) {
            ((Button) this.buttons.get(i)).handlePointer();
        }
        super.onPointer();
    }

    private void refreshButtons() {
        // The per-slot buttons are rebuilt on every call. Phase 0 leaves the left and right
        // buttons as they were.
        this.buttons.clear();
        if (confirming) {
            if (GameState.isKeyMode()) {
                this.centerButton = this.confirmButton = new Button(Text.confirmLabel, 2, this);
            }
            this.rightButton = this.playButton = BaseModule.anchorButton(this.playButton = new Button(Text.cancelLabel, 0, this), 2);
            this.leftButton = this.exitButton;
            if (GameState.touchScreen) {
                for (int i = 0; i < slots.size(); ++i) {
                    Actor slot = (NpcUnit) slots.get(i);
                    // Each choose button sends command 4 with its slot index and is placed 92 px
                    // above the slot.
                    Button button = new Button(Text.chooseLabel, 4, i, this);
                    button.place(slot.x, slot.y - 92, null, button.style);
                    button.anchor = 3;
                    this.buttons.add(button);
                }
            }
        } else if (this.phase == 0) {
            this.playButton = new Button(Text.selectLabel, 0, this);
            if (GameState.isKeyMode()) {
                this.centerButton = this.playButton;
            }
        } else if (this.phase == 1) {
            // With several slots, phase 1 offers swap in the centre and skip on the right; the
            // early return keeps these. A lone slot or phase 2 gets no soft buttons while the
            // animation runs.
            if (slots.size() > 1) {
                this.playButton = new Button(Text.swapLabel, 0, this);
                if (GameState.isKeyMode()) {
                    this.centerButton = this.playButton;
                }
                this.leftButton = null;
                this.rightButton = this.switchButton;
                return;
            }
            this.centerButton = null;
            this.leftButton = null;
            this.rightButton = null;
        } else if (this.phase == 2) {
            this.centerButton = null;
            this.leftButton = null;
            this.rightButton = null;
        }
    }
}
