/*
 * A non-player character that stands or walks near a home position and shows a label icon
 * reflecting contacts and flags. It draws a sprite frame, its seat, a marker or an effect,
 * depending on canMove and state. update handles state 4 on its own path, and otherwise runs
 * physics while blocked, scene updates, a re-request while hidden, queued MoveEvents one at a
 * time, and a snap back home when it cannot stand. onCommand forwards to the player when the
 * player targets this NPC and the map is not busy; otherwise command 2 gives a reply chosen by
 * timer and pendingAction.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.ImageUtil;
import game5.com.silvershield.onepiece.Packet;

public final class Npc extends Enemy
{
    public Npc(short id, byte timerVal, String name, int px, int py)
    {
        new Packet();
        frameW = 52;
        // Screen mode 4 uses a smaller size and a 100-pixel frame height; other modes use 26.
        if (GameState.screenMode == 4)
        {
            setSize(4, 3);
            frameH = 100;
        } else
        {
            setSize(7, 7);
            frameH = 26;
        }
        timer = timerVal;
        this.name = name;
        kind = id;
        posX = px;
        posY = py;
        targetX = px;
        targetY = py;
        homeX = px;
        homeY = py;
        idleTicks = 0;
        // Starting at a random point in frameSequence keeps NPCs of the same kind from animating
        // in lockstep.
        frame = MathUtil.randomInt(frameSequence.length);
        state = 0;
        labelIcon = 5;
        initAppearance();
    }

    public final void onCommand(int commandId)
    {
        if (World.player.isTargeting(this) && !Game.map.isBusy())
        {
            World.player.command(commandId);
            return;
        }
        if (commandId == 2)
        {
            respond();
        }
    }

    /**
     * frameH is reset to 0, so the next sprite draw measures the frame size from the sheet again.
     * Ids 0, 1, 2, 4 and 13 have their own tables; every other value uses the default 5-column
     * table.
     */
    public final void setAnimation(byte animId)
    {
        frameH = 0;
        switch (animId)
        {
            case 0:
                framesPerRow = 5;
                frames = Anims.smallFrames;
                break;

            case 1:
                framesPerRow = 7;
                frames = Anims.mediumFrames;
                break;

            case 2:
                framesPerRow = 8;
                frames = Anims.largeFrames;
                break;

            case 4:
                framesPerRow = 7;
                frames = Anims.wideFrames;
                break;

            case 13:
                framesPerRow = 9;
                frames = Monster3.walkFrames;
                break;

            default:
                framesPerRow = 5;
                frames = Anims.defaultFrames;
                break;
        }
    }

    public final void draw(Graphics g)
    {
        if (!visible)
        {
            return;
        }
        // A contact whose sender matches this name sets icon 4. Any kind listed in flagList then
        // overrides it with 6.
        byte icon = labelIcon;
        if (Commander.contacts.size() > 0)
        {
            for (int i = 0; i < Commander.contacts.size(); i++)
            {
                Mail mail = (Mail)Commander.contacts.get(i);
                if (mail.sender.compareTo(name) == 0)
                {
                    icon = 4;
                    break;
                }
            }
        }
        if (Commander.flagList.length > 0)
        {
            for (int i = 0; i < Commander.flagList.length; i++)
            {
                if (kind == Commander.flagList[i])
                {
                    icon = 6;
                }
            }
        }
        // When canMove holds, state 4 draws either a marker or an effect, depending on hitFlag,
        // and any other state draws the body. Otherwise the sprite sheet is used.
        if (canMove())
        {
            if (state == 4)
            {
                if (!hitFlag)
                {
                    g.drawImage(Unit.markerImage, frameWidthX + 1, frameY, 3);
                    drawLabelAt(g, frameWidthX, frameY - frameOffset);
                } else
                {
                    if (GameState.screenMode != 4)
                    {
                        drawBar(g, posX);
                    }
                    // The effect frame is frame/5 modulo frameCount, so each effect frame is held
                    // for five counts. For example, frame 23 with 4 effect frames selects frame 0.
                    g.drawFrame(BaseHandler.effectAnim.image, 0, frame / 5 % BaseHandler.effectAnim.frameCount * BaseHandler.effectAnim.frameHeight, BaseHandler.effectAnim.frameWidth, BaseHandler.effectAnim.frameHeight - 2 + bodyHeight / 10, 0, posX - 4, posY - heightOffset, 36);
                }
            } else
            {
                drawBody(g);
            }
        } else
        {
            if (state != 4 && frames != null)
            {
                Spawn spr = Display2.load(spriteId, Display2.defaultLayer, (short)1000);
                int st = state;
                // A seated unit in state 1 is drawn with its idle row while in screen mode 4 or
                // blocked.
                if ((GameState.screenMode == 4 || blocked != 0) && seat != null && state == 1)
                {
                    st = 0;
                }
                if (st > frames.length - 1)
                    st = 0;
                if (frame > frames[st].length - 1)
                    frame = 0;
                if (spriteId != 999)
                {
                    g.drawImage(BaseHandler.shadow, posX, posY - 3, 3);
                }
                if (spr.sprite != null)
                {
                    if (frameH <= 0 || frameW <= 0)
                    {
                        frameW = ImageUtil.width(spr.sprite.image) / framesPerRow;
                        frameH = ImageUtil.height(spr.sprite.image);
                    }
                    int drawY = posY - heightOffset;
                    // a mounted unit is drawn by its seat
                    if ((GameState.screenMode == 4 || blocked != 0) && seat != null && seat.id == kind)
                    {
                        // The seat draws in four fixed passes: base, mount, rider and overlay.
                        seat.drawBase(g);
                        seat.drawMount(g);
                        seat.drawRider(g);
                        seat.drawOverlay(g);
                    } else
                    {
                        g.drawFrame(spr.sprite, 0, frames[st][frame] * frameW, frameH, frameW, flipMode, posX, drawY, 33);
                    }
                }
            }
        }
        drawIcon(g, icon, 0);
    }

    public final void update()
    {
        // In state 4 only performAction runs, and only when canMove holds. Everything else in this
        // method is skipped except super.update.
        if (state == 4)
        {
            if (canMove())
            {
                performAction();
            }
        } else
        {
            // Physics runs only while blocked, and not in state 5.
            if (blocked != 0)
            {
                updateState();
                if (state != 5)
                    updatePhysics();
            }
            checkTimeout();
            if (GameState.screenMode == 3)
            {
                updateScene();
            }
            // While hidden, every 20th tick checks whether more than 10 whole seconds have passed
            // since the last request. For example, 10999 ms gives 10 and waits, while 11000 ms
            // gives 11 and requests the unit again through Client.
            if (!visible && Game.tick % 20 == 0 && (Game.now - lastSeen) / 1000L > 10L)
            {
                lastSeen = Game.now;
                Client.getInstance().requestUnit(kind);
            }
            if (canMove())
            {
                performAction();
            } else
            {
                updateMove();
                updateFrame();
                if (state != 2)
                {
                    updateWait();
                }
            }
            // Queued moves are taken from the front one at a time. The next one starts only on the
            // tick after the current one is cleared, and it is cleared only once it reports done.
            if (moveEvent == null && pathQueue.size() > 0)
            {
                moveEvent = (MoveEvent)pathQueue.get(0);
                initMove();
                pathQueue.remove(0);
            }
            if (moveEvent != null)
            {
                if (moveEvent.done)
                {
                    moveEvent = null;
                } else
                if (MathUtil.abs(posX - targetX) < stepSize && MathUtil.abs(posY - targetY) < stepSize)
                {
                    moveEvent.complete();
                }
            }
            // stuck with nowhere valid to go: snap back to the home position
            if (!Unit.canStand(this) && !Unit.isBlocked(targetX, targetY, frameH, frameW) && !Unit.isBlocked(homeX, homeY, frameH, frameW))
            {
                // Position, destination and velocity are reset together, so no old motion carries
                // over. The early return also skips the ground checks and super.update for this
                // tick.
                targetX = homeX;
                targetY = homeY;
                posX = targetX;
                posY = targetY;
                velX = 0;
                velY = 0;
                if (state != 4)
                {
                    state = 0;
                }
                return;
            }
            // Ground and tile effects apply only when the NPC is not blocked and not in state 2.
            // They use the cell at the position after this tick's velocity is added.
            if (blocked == 0 && state != 2)
            {
                checkGround();
                applyTile(Game.map.cellAt(posX + velX, posY + velY));
            }
        }
        super.update();
    }

    /**
     * A timer value of 2 takes priority over pendingAction. pendingAction 0 idles, 1 and 2 say
     * canned text, and any other value does nothing.
     */
    public final void respond()
    {
        if (timer == 2)
        {
            talk();
            return;
        }
        if (pendingAction == 0)
        {
            idle();
            return;
        }
        if (pendingAction == 1)
        {
            say(Strings.busyText, true);
            return;
        }
        if (pendingAction == 2)
        {
            say(Strings.awayText, true);
        }
    }

    /**
     * Always clears Game.actionPending. When the player targets this NPC, it also clears the
     * player's target.
     */
    public final void interact()
    {
        if (World.player.isTargeting(this))
        {
            Game.actionPending = false;
            World.player.clearTarget();
            return;
        } else
        {
            Game.actionPending = false;
            return;
        }
    }
}
