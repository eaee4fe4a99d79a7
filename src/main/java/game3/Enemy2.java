/*
 * An Actor that stands on the map, is recorded with Game.map when built, and draws itself either
 * as an avatar or as a frame strip loaded from ImageBank. paint draws the body, a level string in
 * state 99 and rank markers placed by the row of configTable that initialize selects. drawLabel
 * draws the name plate, alert, hit marker and gauge above it. update counts down the hit flash,
 * moves the actor and, on map type 4, makes it sway. onDefeat and onIdle turn a defeat into either
 * an interaction or a network message, depending on state.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

public final class Enemy2 extends Actor {
    static {
        // The class registers itself and builds configTable when it loads, before any instance can
        // look up a row.
        Static.regClass(74);
        cinitclone();
    }

    // Rank marker placement per actor type: type, x offset, y offset, icon row, bob amount.
    public static void cinitclone() {
        // Rows built with new int[5] and only some slots set keep 0 in the rest. For example, row0
        // is {1, 8, -19, 0, 1}.
        int[][] table = new int[25][];
        int[] row0 = new int[5];
        row0[0] = 1;
        row0[1] = 8;
        row0[2] = -19;
        row0[4] = 1;
        table[0] = row0;
        table[1] = new int[]{2, 2, -24, 1, 1};
        table[2] = new int[]{3, 8, -21, 1, 1};
        table[3] = new int[]{36, 10, -22, 3, 1};
        table[4] = new int[]{35, -10, -23, 4, 1};
        int[] row5 = new int[5];
        row5[0] = 34;
        row5[1] = 5;
        row5[2] = -20;
        row5[4] = 1;
        table[5] = row5;
        table[6] = new int[]{33, -1, -22, 1, 1};
        table[7] = new int[]{32, -7, -25, 1, 1};
        table[8] = new int[]{29, 6, -19, 3, 1};
        table[9] = new int[]{28, 8, -24, 4, 1};
        int[] row10 = new int[5];
        row10[0] = 27;
        row10[1] = -8;
        row10[2] = -17;
        row10[3] = 2;
        table[10] = row10;
        int[] row11 = new int[5];
        row11[0] = 22;
        row11[1] = 4;
        row11[2] = -25;
        row11[4] = 1;
        table[11] = row11;
        table[12] = new int[]{21, 10, -20, 1, 1};
        table[13] = new int[]{20, 8, -22, 1, 1};
        int[] row14 = new int[5];
        row14[0] = 19;
        row14[1] = -8;
        row14[2] = -12;
        row14[3] = 2;
        table[14] = row14;
        int[] row15 = new int[5];
        row15[0] = 18;
        row15[1] = 8;
        row15[2] = -20;
        row15[4] = 1;
        table[15] = row15;
        int[] row16 = new int[5];
        row16[0] = 17;
        row16[2] = -10;
        row16[3] = 2;
        table[16] = row16;
        table[17] = new int[]{16, 8, -24, 3, 1};
        int[] row18 = new int[5];
        row18[0] = 15;
        row18[1] = -8;
        row18[2] = -17;
        row18[3] = 2;
        table[18] = row18;
        table[19] = new int[]{14, 10, -21, 4, 1};
        int[] row20 = new int[5];
        row20[0] = 13;
        row20[1] = -12;
        row20[2] = -17;
        row20[3] = 2;
        table[20] = row20;
        table[21] = new int[]{12, 10, -25, 1, 1};
        table[22] = new int[]{11, -2, -23, 1, 1};
        int[] row23 = new int[5];
        row23[0] = 10;
        row23[1] = -8;
        row23[2] = -17;
        row23[3] = 2;
        table[23] = row23;
        table[24] = new int[]{9, -2, -19, 1, 1};
        configTable = table;
    }

    public byte state;
    private byte drawMode;

    private int offsetY;
    private int offsetX;
    private byte phase;
    /**
     * Row of configTable used for rank markers. It stays 0 when initialize finds no matching
     * sprite id.
     */
    private int tableIndex;
    public static int[][] configTable;

    /**
     * The lives and health arguments only go to Game.map.record. The fields themselves are fixed
     * at 2 and 100, and the last argument becomes drawMode.
     */
    public Enemy2(String name, String labelText, short type, short posX, short posY, byte lives,
            byte health, byte phase) {
        this.offsetY = 0;
        this.offsetX = 0;
        this.state = 0;
        this.name = name;
        this.label = labelText;
        this.id = type;
        this.x = posX;
        this.y = posY;
        this.lives = 2;
        this.drawMode = phase;
        this.hp = 100;
        this.maxHp = 100;
        this.velocity = 0;
        this.shakeStep = 0;
        Game.map.record(posX, this.y, lives, health);
        // The random start step offsets the strip animation so that enemies do not move in step
        // with each other.
        this.phase = (byte) MathUtil.nextInt(7);
        this.layer = 5;
        this.dir = 4;
        initialize();
    }

    /**
     * frameCount is the number of frames stacked vertically in the strip; paint divides the image
     * height by it. The offsets set here only shift the 18x18 crop that drawSprite takes.
     */
    public final void setType(byte type, byte phase) {
        this.spriteId = type;
        this.frameCount = phase;
        if (this.spriteId == 36) {
            this.offsetY = 12;
        } else if (this.spriteId == 18) {
            this.offsetY = 18;
        } else if (this.spriteId == 30) {
            this.offsetX = -8;
            this.offsetY = 3;
        } else if (this.spriteId == 31) {
            this.offsetX = -10;
            this.offsetY = 13;
        }
    }

    public final void paint(Canvas canvas) {
        Frame frame;
        // In state 1 an icon is drawn above the actor, and it follows the sway height.
        if (this.state == 1) {
            canvas.drawImage(Actor.iconSheet, this.x + 1,
                    this.y - 3 - (jumpHeight / 10), 3);
        }
        if (this.drawMode == 1) {
            drawAvatar(canvas);
        } else if (this.drawMode == 0) {
            // width == 0 means the frame size is not cached yet. Height is one frame, so a
            // 60px strip with frameCount 3 gives height 20.
            frame = ImageBank.load(this.spriteId, ImageBank.imagesFrom5000, (short) 5000);
            if (frame.image != null) {
                if (this.width == 0) {
                    this.height = (GameImage.getHeight(frame.image.image)
                            / this.frameCount);
                    this.width = GameImage
                            .getWidth(frame.image.image);
                }
                // The frame row advances every 7 ticks, offset by phase, and wraps at variant.
                // jumpHeight/10 adds up to a few pixels of height while swaying.
                canvas.drawRegion(frame.image, 0, this.height * ((this.phase
                        + (Game.tick / 7)) % this.frameCount), this.width,
                        this.height + (jumpHeight / 10), 0, this.x,
                        this.y, 33);
            }
            // State 99 shows the formatted Audio.level above the actor. On map type 4 it is raised
            // 3 more pixels, and drawLabel skips the name plate in this state.
            if (this.state == 99) {
                int i = 0;
                if (Audio.mapType == 4) {
                    i = 3;
                }
                Fonts.labelFont.drawString(canvas,
                        new StringBuffer()
                                .append(Audio.formatLevel(Audio.level))
                                .toString(),
                        this.x, ((this.y - 22) - (jumpHeight / 10)) - i, 2);
            }
            if (this.rank > 0) {
                Canvas canvas2 = canvas;
                Enemy2 enemy2 = this;
                if (this.rank == 1) {
                    // The rank 1 marker uses icon index row*3. Its y adds 0 or the bob amount
                    // every 7 ticks, in step with the body animation. For example, with bob 1 it
                    // moves 1 pixel up and down.
                    BaseHandler.spriteSheet.drawAlt(
                            0 + (configTable[this.tableIndex][3] * 3),
                            this.x + configTable[this.tableIndex][1],
                            (this.y
                                    + configTable[this.tableIndex][2]
                                    - 3)
                                    + (((this.phase + (Game.tick / 7)) % 2) * configTable[this.tableIndex][4]),
                            0, 24, canvas2);
                }
                if (enemy2.rank == 2) {
                    // The rank 2 marker alternates every 4 ticks between icon indices row*3+1 and
                    // row*3+2. For example, icon row 3 gives 10 and 11.
                    BaseHandler.spriteSheet.drawAlt(
                            1 + ((Game.tick / 4) % 2)
                                    + (configTable[enemy2.tableIndex][3] * 3),
                            enemy2.x + configTable[enemy2.tableIndex][1],
                            (enemy2.y
                                    + configTable[enemy2.tableIndex][2]
                                    - 3)
                                    + (((enemy2.phase + (Game.tick / 7)) % 2) * configTable[enemy2.tableIndex][4]),
                            0, 24, canvas2);
                }
            }
        }
        if (this.state != 99) {
            drawLabel(canvas, this.layer, 0);
        }
    }

    /**
     * trigger 0 is the normal pass, which skips the actor that is the current World.target.
     * trigger 1 draws it anyway and passes the extra style 7 to drawText.
     */
    public final void drawLabel(Canvas canvas, byte layer, int trigger) {
        if (World.isHidden((byte) 0)) {
            return;
        }
        if (World.target != null && World.target == this
                && trigger == 0) {
            return;
        }
        if (this.state == 99) {
            return;
        }
        int i = 0;
        if (this.shakeStep == 4) {
            i = 5;
        }
        // The plate sits 18 pixels above the top of the sprite, minus labelOffset, and drops 5
        // more while shakeStep is 4.
        int i2 = ((this.y - this.labelOffset) - this.height) - 18;
        int i3 = i2 + i;
        // Plates wider than 51 are built from a 4-pixel left cap, a 4-pixel right cap and 40-pixel
        // middle pieces, with the last piece cut to the remainder. For example, barWidth 100
        // leaves 92 inside: two full pieces and a 12-pixel piece, with x stepping by 40 from x-26.
        if (this.barWidth > 51) {
            canvas.drawRegion(BaseHandler.panelSheet, 0, 2, 4, 13, 0, (this.x - (this.barWidth / 2)) + 2, i3 + 6, 3);
            canvas.drawRegion(BaseHandler.panelSheet, 47, 2, 4, 13, 0, ((this.x + (this.barWidth / 2)) - 4) + 2, i3 + 6, 3);
            int i4 = (this.barWidth - 8) / 40;
            for (int i5 = 0; i5 <= (this.barWidth - 8) / 40; i5++) {
                if (i5 == i4) {
                    canvas.drawRegion(BaseHandler.panelSheet, 4, 2, (this.barWidth - 8) % 40, 13, 0,
                            ((((this.x - (this.barWidth / 2)) + 4) + 20)
                                    + (i5 * 40))
                                    - 20
                                    + (((this.barWidth - 8) % 40) / 2),
                            i3 + 6, 3);
                } else {
                    canvas.drawRegion(BaseHandler.panelSheet, 4, 2, 40, 13, 0, (this.x - (this.barWidth / 2)) + 4 + 20 + (i5 * 40),
                            i3 + 6, 3);
                }
            }
        } else {
            // Narrow plates use the fixed 51-pixel plate centred on x.
            canvas.drawRegion(BaseHandler.panelSheet, 0, 2, 51, 13, 0, this.x, i3 + 6, 3);
        }
        int i6 = this.x;
        // While the hit marker shows, drawing starts 10 pixels left. If an alert is drawn, the
        // marker goes 20 pixels to its right; otherwise it returns to x.
        if (this.hitFlash > 0) {
            i6 -= 10;
        }
        if (this.alertIndex >= 0) {
            drawAlert(canvas, i6);
            i6 += 20;
        } else {
            i6 = this.x;
        }
        // The marker is hidden for 2 of every 14 ticks, which makes it blink.
        if (this.hitFlash > 0
                && (Game.tick % 14) < 12) {
            drawHitMarker(canvas, i6);
        }
        if (trigger == 1) {
            BaseHandler.drawText(canvas, this.name, this.x, i3,
                    2, layer, 7);
        } else {
            BaseHandler.drawText(canvas, this.name, this.x, i3,
                    2, layer);
        }
        // The gauge sits 50 pixels above the top of the sprite. Rank 1 shows frame 0, and rank 2
        // alternates frames 1 and 2 every 4 ticks.
        if (this.rank > 0) {
            if (this.rank == 1) {
                BaseHandler.gauge.draw(0, this.x,
                        (this.y - this.height) - 50, 0, 3,
                        canvas);
            }
            if (this.rank == 2) {
                BaseHandler.gauge.draw(1 + ((Game.tick / 4) % 2), this.x,
                        (this.y - this.height) - 50, 0, 3,
                        canvas);
            }
        }
        drawDecorations(canvas);
    }

    /**
     * Draws a small portrait at posX, posY, and only in state 1: either the avatar or a crop from
     * the sprite strip.
     */
    public final void drawSprite(Canvas canvas, int posX, int posY, int state) {
        if (this.state != 1) {
            return;
        }
        Frame frame;
        if (this.drawMode == 1) {
            Actor.drawImage(canvas, this.sprite, this.spriteX,
                    this.spriteY, posX, posY + 38, state);
        } else {
            frame = ImageBank.load(this.spriteId, ImageBank.imagesFrom5000, (short) 5000);
            if (frame.image != null) {
                if (this.width == 0) {
                    this.height = (GameImage.getHeight(frame.image.image)
                            / this.frameCount);
                    this.width = GameImage
                            .getWidth(frame.image.image);
                }
                // The crop is at most 18x18 and shrinks to the frame size when the frame is
                // smaller.
                int i = 18;
                int i2 = 18;
                if (18 > this.height) {
                    i2 = this.height;
                }
                if (18 > this.width) {
                    i = this.width;
                }
                // The crop is centred horizontally, then shifted by offsetX, and starts offsetY
                // rows down. For example, width 40 with offsetX -8 starts at x 20 - 9 - 8 = 3.
                canvas.drawRegion(frame.image, (this.width / 2) - (i / 2)
                        + this.offsetX, this.offsetY, i, i2, 0, posX, posY, 3);
            }
        }
    }

    /**
     * Moves jumpHeight by dir each call and reverses direction at the bounds, so the height
     * oscillates between about 0 and -50.
     */
    public final void sway() {
        // On average once every 40 calls, the direction is re-rolled at random to either up or
        // down.
        if (MathUtil.nextInt(40) == 0) {
            if (MathUtil.nextInt(2) == 0) {
                this.dir = 4;
            } else {
                this.dir = -4;
            }
        }
        if (jumpHeight > 0 && this.dir > 0) {
            this.dir = -4;
        } else if (jumpHeight < -50 && this.dir < 0) {
            this.dir = 4;
        }
        jumpHeight += this.dir;
    }

    /**
     * Runs once per tick. Sway only happens on map type 4.
     */
    public final void update() {
        // the hit marker shows for the ticks Sprite.hitTarget gave it
        if (this.hitFlash > 0) {
            --this.hitFlash;
        }
        updatePosition();
        move(this.moveDir);
        if (Audio.mapType == 4) {
            sway();
        }
        // While this actor is the target in state 99, the network buffer is flushed once every 100
        // ticks.
        if (World.target != null && World.target == this
                && this.state == 99
                && Game.tick % 100 == 0) {
            Network.getInstance().flush();
        }
    }

    /**
     * States 1 and 2 resolve locally through interact. Any other state sends a defeat message
     * carrying this actor's id.
     */
    public final void onDefeat() {
        if (this.state == 2 || this.state == 1) {
            interact();
        } else {
            Network.getInstance().sendDefeat(this.id);
        }
    }

    public final Button infoButton() {
        return World.rallyButton;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * The defeat is only triggered when BarDraw.entities holds at most one entry, and the shake is
     * then cleared.
     */
    public final void onIdle() {
        if (BarDraw.entities.size() <= 1) {
            handleEvent(2);
            BarDraw.shake = 0;
        }
    }

    public final void handleEvent(int event) {
        if (event == 2) {
            onDefeat();
        }
    }

    /**
     * Only ranks 1 and 2 need a row. The first row whose type column equals spriteId wins, so
     * spriteId must be set before this runs for the match to mean anything.
     */
    public final void initialize() {
        if (this.rank == 1 || this.rank == 2) {
            for (int i = 0; i < configTable.length; i++) {
                if (this.spriteId == configTable[i][0]) {
                    this.tableIndex = i;
                    return;
                }
            }
        }
    }
}
