/*
 * Represents a map creature that draws itself from a cached sprite sheet, walks toward
 * destinations fed to it as queued MoveEvent objects, and answers player input. The constructor
 * sets size and frame width by game mode and records the spawn point as position, destination and
 * home. Each tick, update runs locking, AI, movement and the move queue, and snaps the creature
 * back home when none of the blocked or clear checks holds. Draw picks a frame row from mode and
 * frameTable, and passes a marker byte chosen from GameState's inbox and target ids to drawLayer.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.ImageUtil;

public final class Creature2 extends Enemy2 {
    public Creature2(short typeId, byte kind, String label, int x, int y) {
        new Group();
        this.frameHeight = 52;
        // When GameMode.current is 4 the creature takes a 4 by 3 size and a 100-pixel frame width;
        // every other mode uses 7 by 7 and 26.
        if (GameMode.current == 4) {
            this.setSize(4, 3);
            this.frameWidth = 100;
        } else {
            this.setSize(7, 7);
            this.frameWidth = 26;
        }
        this.kind = kind;
        this.label = label;
        this.typeId = typeId;
        this.x = x;
        this.y = y;
        // Destination and home both start at the spawn point, which update later uses as the reset
        // position.
        this.destX = x;
        this.destY = y;
        this.homeX = x;
        this.homeY = y;
        this.hpBar = 0;
        // The starting frame is a random value drawn from the length of idleFrames.
        this.frame = MathUtil.nextInt(this.idleFrames.length);
        this.mode = 0;
        this.layer = 5;
        this.initState();
    }

    /**
     * Chooses the frame table and the number of frames stacked in the sheet for an animation id.
     * Zeroing frameWidth makes draw recompute both frame sizes from the sprite image on the next
     * draw. For example, id 13 selects Monster.walkFrames with 9 rows, so a 468-pixel-tall sheet
     * gives frameHeight 52. Ids without a case fall back to defaultFrames with 5 rows.
     */
    public final void setAnimation(byte animation) {
        this.frameWidth = 0;
        switch (animation) {
        case 0:
            this.framesPerRow = 5;
            this.frameTable = Anim.fiveFrameSet;
            break;
        case 1:
            this.framesPerRow = 7;
            this.frameTable = Anim.sevenFrameSet;
            break;
        case 2:
            this.framesPerRow = 8;
            this.frameTable = Anim.eightFrameSet;
            break;
        case 4:
            this.framesPerRow = 7;
            this.frameTable = Anim.altSevenFrameSet;
            break;
        case 13:
            this.framesPerRow = 9;
            this.frameTable = Monster.walkFrames;
            break;
        default:
            this.framesPerRow = 5;
            this.frameTable = Anim.defaultFrames;
            break;
        }
    }

    public final void draw(Canvas canvas) {
        if (!this.visible) {
            return;
        }
        byte marker = this.layer;
        if (GameState.inbox.size() > 0) {
            for (int i = 0; i < GameState.inbox.size(); i++) {
                Message message = (Message) GameState.inbox.get(i);
                // An inbox message whose name equals this creature's label sets marker 4, and the
                // first match ends the search.
                if (message.name.compareTo(this.label) == 0) {
                    marker = 4;
                    break;
                }
            }
        }
        // A matching target id sets marker 6 after the inbox check, so it overrides marker 4.
        if (GameState.targetIds.length > 0) {
            for (int i = 0; i < GameState.targetIds.length; i++) {
                if (this.typeId == GameState.targetIds[i]) {
                    marker = 6;
                }
            }
        }
        if (this.isHidden()) {
            if (this.mode == 4) {
                if (!this.stunned) {
                    canvas.draw(Entity2.fxSprite, this.fxX + 1, this.fxY, 3);
                    this.drawFx(canvas, this.fxX, this.fxY - this.fxOffset);
                } else {
                    if (GameMode.current != 4) {
                        this.drawLabelAt(canvas, this.x);
                    }
                    // The icon row is frame / 5 modulo frameCount, and that row times frameHeight
                    // gives the source y. For example, frame 12 with 4 icon frames selects row 2.
                    // The drawn height is 2 less than frameHeight plus heightOffset / 10.
                    canvas.drawRegion(BaseScreen.iconSheet.image, 0, this.frame / 5 % BaseScreen.iconSheet.frameCount
                                    * BaseScreen.iconSheet.frameHeight, BaseScreen.iconSheet.frameWidth,
                            BaseScreen.iconSheet.frameHeight - 2 + this.heightOffset / 10, 0, this.x - 4,
                            this.y - this.yOffset, 36);
                }
            } else {
                this.drawBody(canvas);
            }
        } else if (this.mode != 4) {
            if (this.frameTable != null) {
                Frame spriteFrame = Cache.get(this.spriteId, Cache.characters, (short) 1000);
                int row = this.mode;
                // A carried creature is drawn in its idle row.
                if ((GameMode.current == 4 || this.locked != 0) && this.carrier != null && this.mode == 1) {
                    row = 0;
                }
                // Row and frame are clamped so that indexing frameTable cannot run past its ends.
                // An out-of-range mode falls back to row 0, and an overrun frame restarts at 0.
                if (row > this.frameTable.length - 1) {
                    row = 0;
                }
                if (this.frame > this.frameTable[row].length - 1) {
                    this.frame = 0;
                }
                // Sprite id 999 is drawn without a shadow.
                if (this.spriteId != 999) {
                    canvas.draw(BaseScreen.shadow, this.x, this.y - 3, 3);
                }
                if (spriteFrame.sprite != null) {
                    // A non-positive size means setAnimation reset it, so frameHeight becomes the
                    // sheet height divided by framesPerRow and frameWidth becomes the full sheet
                    // width. For example, a 260-pixel sheet with 5 rows gives 52.
                    if (this.frameWidth <= 0 || this.frameHeight <= 0) {
                        this.frameHeight = ImageUtil.heightOf(spriteFrame.sprite.image) / this.framesPerRow;
                        this.frameWidth = ImageUtil.widthOf(spriteFrame.sprite.image);
                    }
                    int drawY = this.y - this.yOffset;
                    // The creature's own frame is drawn unless it is locked or in GameMode 4 and
                    // has a carrier whose ownerId equals this typeId. In that case the carrier's
                    // four layers are drawn in place of the sprite.
                    if (GameMode.current != 4 && this.locked == 0 || this.carrier == null
                            || this.carrier.ownerId != this.typeId) {
                        // The source y is the frame index from frameTable[row][frame] times
                        // frameHeight.
                        canvas.drawRegion(spriteFrame.sprite, 0, this.frameTable[row][this.frame] * this.frameHeight,
                                this.frameWidth, this.frameHeight, this.transform, this.x, drawY, 33);
                    } else {
                        this.carrier.drawBottom(canvas);
                        this.carrier.drawMiddle(canvas);
                        this.carrier.drawFront(canvas);
                        this.carrier.drawTop(canvas);
                    }
                }
            }
        }
        this.drawLayer(canvas, marker, 0);
    }

    public final void update() {
        // In mode 4, update only completes a pending hide before the superclass update.
        if (this.mode == 4) {
            if (this.isHidden()) {
                this.finishHide();
            }
        } else {
            if (this.locked != 0) {
                this.tickLock();
                // A locked creature still runs tickLock each tick, but it skips path following in
                // mode 5.
                if (this.mode != 5) {
                    this.followPath();
                }
            }
            this.pickTarget();
            if (GameMode.current == 3) {
                this.updateAi();
            }
            // While the creature is invisible, this check runs on every 20th tick. When more than
            // 10 units of now / 1000 have passed since lastSeen, typeId is sent through the client
            // and lastSeen is reset, so the request repeats at most that often.
            if (!this.visible && Game.tick % 20 == 0
                    && (Game.now - this.lastSeen) / 1000L > 10L) {
                this.lastSeen = Game.now;
                Client.get().send(this.typeId);
            }
            if (this.isHidden()) {
                this.finishHide();
            } else {
                this.moveStep();
                this.settle();
                // In mode 2 the animation frame is held still.
                if (this.mode != 2) {
                    this.tickFrame();
                }
            }
            // The oldest queued move is taken only when no move is active. startMove runs while
            // that move is still at index 0, and the move is removed after.
            if (this.move == null && this.moveQueue.size() > 0) {
                this.move = (MoveEvent) this.moveQueue.get(0);
                this.startMove();
                this.moveQueue.remove(0);
            }
            if (this.move != null) {
                if (this.move.finished) {
                    this.move = null;
                } else if (MathUtil.abs(this.x - this.destX) < this.alertRange
                        && MathUtil.abs(this.y - this.destY) < this.alertRange) {
                    this.move.complete();
                }
            }
            // While blocked, or while the destination or home area is clear, an unlocked creature
            // that is not in mode 2 resolves its move. It then takes its terrain from the tile at
            // its next position, x + vx and y + vy.
            if (Entity2.blocked(this) || Entity2
                    .clear(this.destX, this.destY, this.frameWidth, this.frameHeight)
                    || Entity2.clear(this.homeX, this.homeY, this.frameWidth, this.frameHeight)) {
                if (this.locked == 0 && this.mode != 2) {
                    this.resolveMove();
                    this.setTerrain(Game.map.tileAt(this.x + this.vx, this.y + this.vy));
                }
            } else {
                // When none of the three checks holds, the creature jumps to home, stops, and
                // drops to mode 0 unless it is in mode 4. The return skips super.update for this
                // tick.
                this.destX = this.homeX;
                this.destY = this.homeY;
                this.x = this.destX;
                this.y = this.destY;
                this.vx = 0;
                this.vy = 0;
                if (this.mode != 4) {
                    this.mode = 0;
                }
                return;
            }
        }
        super.update();
    }

    public final void onAction() {
        // Kind 2 always gets the full menu. Other kinds depend on choice: 0 shows the default
        // menu, 1 and 2 show a text, and any other choice does nothing.
        if (this.kind == 2) {
            this.showMenu();
        } else if (this.choice == 0) {
            this.showDefaultMenu();
        } else if (this.choice == 1) {
            this.showMessage(Strings.busyText, true);
        } else if (this.choice == 2) {
            this.showMessage(Strings.unavailableText, true);
        }
    }

    public final void onBack() {
        // The dialog closes in both branches, and the player's target is cleared only when it is
        // this creature.
        if (GameScreen.player.isTargeting(this)) {
            Game.dialogOpen = false;
            GameScreen.player.clearTarget();
        } else {
            Game.dialogOpen = false;
        }
    }

    public final void onKey(int key) {
        // While the player targets this creature and the map is not busy, every key goes to the
        // player. Otherwise only key 2 triggers the action.
        if (GameScreen.player.isTargeting(this) && !Game.map.isBusy()) {
            GameScreen.player.handleKey(key);
            return;
        }
        if (key == 2) {
            this.onAction();
        }
    }
}
