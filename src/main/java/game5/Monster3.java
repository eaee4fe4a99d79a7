/*
 * A creature that follows a target unit found by unitId, wandering to random walkable spots near
 * it and animating with frame tables chosen by mode. init looks the target up and, if it is found,
 * snaps onto it and claims it. While there is no target, update retries the lookup every 100
 * ticks. Once it has one, update moves the creature, runs physics and picks new destinations
 * through chooseTarget. In screen mode 4 the creature parks beside the target's seat instead of
 * wandering. The shared walk, attack and idle tables are built when the class loads.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.ImageUtil;

public final class Monster3 extends Monster
{
    public Monster3(short kind, short unitId, short spriteId, byte mode)
    {
        // unitId must be set before init, because init looks the target up by it.
        this.unitId = unitId;
        init(kind, spriteId, mode);
    }

    public final void init(short kind, short spriteId, byte mode)
    {
        this.kind = kind;
        this.mode = mode;
        this.spriteId = spriteId;
        // A negative frame size makes draw measure the sprite sheet the first time the sprite is
        // available.
        frameW = -1;
        frameH = -1;
        labelIcon = 5;
        target = Unit.find(unitId, (byte) 0);
        if (target != null)
        {
            attachToTarget();
        }
        frame = 0;
        timer = 10;
        state = 0;
        setSize(5, 5);
        // The mode picks the per-state frame table, the alternate idle sequence and the number of
        // sheet columns. In mode 2 the alternate sequence is the same array as the state 0 row, so
        // the alternate idle looks unchanged.
        switch (mode)
        {
            case 0:
                frames = walkFrames;
                frameOrder = idleFrames;
                framesPerRow = 9;
                break;

            case 2:
                frames = attackFrames;
                frameOrder = attackFrames[0];
                framesPerRow = 5;
                break;

            case 1:
                frames = Anims.sheetB;
                frameOrder = Anims.sheetB[0];
                framesPerRow = 9;
                break;
        }
    }

    public final void draw(Graphics g)
    {
        Spawn spr = Display2.load(spriteId, Display2.defaultLayer, (short)1000);
        if (GameState.screenMode != 4)
        {
            // The shadow is drawn even before a target has been found.
            g.drawImage(BaseHandler.shadow, posX, posY - 3, 3);
        }
        if (target == null)
        {
            return;
        }
        if (GameState.screenMode == 4 && target.state == 4)
        {
            return;
        }
        // An out-of-range state falls back to row 0, and an out-of-range frame restarts at 0, so a
        // table switch cannot index past the row.
        int st = state;
        if (st > frames.length - 1)
            st = 0;
        if (frame > frames[st].length - 1)
            frame = 0;
        if (spr.sprite != null)
        {
            if (frameH < 0)
            {
                // The sheet is one row of framesPerRow equal columns. For example, a
                // 450-pixel-wide sheet with 9 columns gives 50-pixel frames.
                frameW = ImageUtil.width(spr.sprite.image) / framesPerRow;
                frameH = ImageUtil.height(spr.sprite.image);
            }
            // Each table entry is a column index, so the source offset is column times frameW.
            int fr = frames[st][frame];
            if (altFrames && state == 0)
            {
                // frameOrder is indexed with the same frame counter, so it must be at least as
                // long as row 0 of the frame table; idleFrames and walkFrames row 0 both hold 14
                // entries.
                fr = frameOrder[frame];
            }
            if (state != 4)
            {
                // The frame is raised by heightOffset plus a tenth of the target's bodyHeight. A
                // flip of 2 mirrors it; any other value draws it unmirrored.
                g.drawFrame(spr.sprite, 0, fr * frameW, frameH, frameW, flip == 2 ? 2 : 0, posX, posY - heightOffset - target.bodyHeight / 10, 33);
            }
        }
        if (GameState.screenMode != 4)
        {
            BaseHandler.drawLabel(g, target.name, posX, posY - 1 - frameW - 10, 2, labelIcon);
        }
    }

    public final void update()
    {
        if (target == null)
        {
            if (Game.tick % 100 == 0)
            {
                target = Unit.find(unitId, (byte) 0);
                if (target != null)
                {
                    attachToTarget();
                }
            }
            return;
        }
        // At the start of each idle cycle, a random draw decides whether the alternate idle
        // sequence plays for that cycle.
        if (frame == 0 && state == 0)
        {
            if (MathUtil.randomInt(6) == 0)
            {
                altFrames = true;
            } else
            {
                altFrames = false;
            }
        }
        posX += velX;
        posY += velY;
        updateMove();
        updatePhysics();
        // startMove runs whenever no move event is active, after position, movement and physics
        // have been updated for this tick.
        if (moveEvent == null)
        {
            startMove();
        }
        // An idle creature re-plans every tick. A moving one (state 1) re-plans only once it is
        // within 24 units of its destination.
        if (state == 0)
        {
            chooseTarget();
        } else
        {
            if (state == 1)
            {
                int dis = Unit.distance(posX, posY, targetX, targetY);
                if (dis <= 24)
                {
                    chooseTarget();
                }
            }
        }
        // Alternate frames apply only while idle, so they are dropped as soon as the state
        // changes.
        if (state != 0 && altFrames)
        {
            altFrames = false;
        }
    }

    /**
     * Returns at once while the target is blocked. Otherwise it either parks by the target's seat
     * or decides whether to pick a new spot near the target, calling setSize with larger values
     * for larger gaps.
     */
    private void chooseTarget()
    {
        if (target.blocked != 0)
            return;
        if (GameState.screenMode == 4)
        {
            // The creature sits 30 units to one side of the seat, depending on the seat's
            // direction, one unit lower, and faces the seat's way. Its destination equals its
            // position, so it stays put, and state 1 is forced back to idle.
            if (target.seat != null)
            {
                if (target.seat.dir == 0)
                {
                    posX = 30 + target.seat.posX;
                } else
                {
                    posX = target.seat.posX - 30;
                }
                posY = 1 + target.seat.posY;
                heightOffset = 5;
                targetX = posX;
                targetY = posY;
                flip = target.seat.dir;
            }
            if (state == 1)
                state = 0;
            return;
        }
        boolean pickNew = false;
        int dis = Unit.distance(posX, posY, target.posX, target.posY);
        int rnd = MathUtil.randomInt(100);
        // Bands are checked from the farthest down: over 250 uses 14, over 150 uses 8, over 100
        // uses 5. Closer than that, a new spot is picked when rnd is below 2, or when rnd is below
        // 25 and the distance is over 48. For example, distance 60 with rnd 10 picks a new spot,
        // while distance 40 with rnd 10 does not.
        if (dis > 250)
        {
            setSize(14, 14);
            pickNew = true;
        }
        if (!pickNew && dis > 150)
        {
            setSize(8, 8);
            pickNew = true;
        }
        if (!pickNew && dis > 100)
        {
            setSize(5, 5);
            pickNew = true;
        }
        if (!pickNew && rnd < 2)
        {
            setSize(5, 5);
            pickNew = true;
        }
        if (!pickNew && dis > 48 && rnd < 25)
        {
            setSize(5, 5);
            pickNew = true;
        }
        int i = 0;
        if (pickNew)
        {
            int x, y;
            int cnt = 0;
            // try up to 10 spots near the target until one lands on a walkable cell
            do
            {
                cnt++;
                x = target.posX + MathUtil.randomRange(12, 48);
                y = target.posY + MathUtil.randomRange(12, 24);
                // While moving, y is fixed 12 above the target for tries 1 to 4 and 12 below it
                // from try 5 on. If all 10 tries hit other cells, the last spot is still used.
                if (state == 1)
                {
                    if (cnt < 5)
                    {
                        y = target.posY - 12;
                    } else
                    {
                        y = target.posY + 12;
                    }
                }
                i = Game.map.cellAt(x, y);
            } while (i != 0 && i != 2 && cnt < 10);
            targetX = x;
            targetY = y;
        }
    }

    /**
     * Snaps the position and destination onto the target and sets its claimed flag. Following
     * World.player switches the label icon to 0.
     */
    private void attachToTarget()
    {
        posX = target.posX;
        posY = target.posY;
        targetX = target.posX;
        targetY = target.posY;
        target.claimed = true;
        if (target == World.player)
        {
            labelIcon = 0;
        }
    }

    /**
     * Enters state 2 from any state except 2 and 4 and restarts the animation. Repeated calls
     * while already in state 2 do not restart it.
     */
    public final void enterFleeState()
    {
        if (state != 2 && state != 4)
        {
            state = 2;
            frame = 0;
        }
    }

    /**
     * Frame tables are indexed by state and then by frame. Each value is a sheet column, repeated
     * so that a column is held for several steps.
     */
    public static int[][] walkFrames;
    public static int[][] attackFrames;
    public static int[] idleFrames;

    /**
     * Registers the class and builds the frame tables when the class loads.
     */
    static
    {
        Static.regClass(59);
        cinitclone();
    }

    /**
     * Assigns fresh arrays to all three tables. walkFrames and attackFrames each hold five rows,
     * one for each state from 0 to 4.
     */
    public static void cinitclone()
    {
        int[][] r = new int[][]
        {
            new int[]
            {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1
            }, new int[]
            {
                3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6
            }, new int[]
            {
                7, 7, 7, 7, 7, 8, 8, 8
            }, new int[]
            {
                2, 2, 2, 2, 2, 2, 2, 2, 2, 2
            }, new int[]
            {
                2, 2, 2, 2, 2, 2, 2, 2, 2, 2
            }
        };
        walkFrames = r;
        r = new int[][]
        {
            new int[]
            {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1
            }, new int[]
            {
                1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3
            }, new int[]
            {
                1, 1, 4, 4, 4, 4, 4, 4
            }, new int[]
            {
                1, 1, 1, 1, 1, 1, 1, 1
            }, new int[]
            {
                1, 1, 1, 1, 1, 1, 1, 1
            }
        };
        attackFrames = r;
        int[] v = new int[]
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2
        };
        idleFrames = v;
    }
}
