/*
 * Draws and updates one map character, either through renderVariant or as a vertically stacked
 * animation strip fetched from Cache, with an optional floating badge, a name label, a tiled bar
 * and rank badges. The constructor registers a HUD notice and gives each instance a random
 * animation phase. tick() moves it and, at difficulty 4, runs wobble(), whose bob value also
 * shifts the sprite height and badge icon. Rank badges rely on lookupRow() having matched anim
 * against the static table built at class load.
 */
package game2;

import game2.com.silvershield.onepiece.BitmapFont;
import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Image;

public final class Enemy3 extends Entity2{

	public static int [][] table;

    private byte variant;

    private byte phase;

	public byte state;


    public Enemy3(String name, String label, short type, short x, short y, byte i, byte j, byte variant){
		this.name = name;
		this.label = label;
		this.typeId = type;
		this.state = 0;
		this.x = x;
		this.y = y;
		this.stance = 2;
		this.variant = variant;

        this.hp = 100;
		this.maxHp = 100;
		this.xpReward = 0;
		this.pose = 0;
		game2.Game.hud.addNotice(x, y, i, j);
		// The random phase offsets the (phase + tick/7) frame index, so instances sharing an
		// animation do not move in lockstep.
		this.phase = (byte)MathUtil.nextInt(7);
		this.layerSize = 5;
		this.dirSpeed = 4;

		init();
	}

	public final void setAnim(byte anim, byte frames){
		this.anim = anim;
		this.frames = frames;

		// Only renderIcon() uses these offsets, to crop a portrait from the strip; other anim
		// values keep whatever offsets were set before.
		if (this.anim == 36)
            offsetY = 12;
		else if (this.anim == 18)
			offsetY = 18;
		else if (this.anim == 30)
		{
			offsetX = -8;
			offsetY = 3;
		}
		else if (this.anim == 31)
		{
			offsetX = -10;
			offsetY = 13;
		}
    }

	public final void render(Canvas g){
		if (this.state == 1)
	        g.drawImage(Entity2.badgeIcon, x + 1, y - 3 - bob / 10, 3);

        if(variant == 1)
            renderVariant(g);
        else if(variant == 0)
        {
            // draw normal
            game2.SpriteEntry frame;
    		if((frame = game2.Cache.get(anim, game2.Cache.pool, (short)5000)).tiles != null){
    			// Frame size is computed once, on the first successful fetch: the strip is split
    			// evenly by frames, so a 120-px-high image with 4 frames gives 30-px frames.
    			if(frameW == 0){
    				frameH = Image.heightOf(frame.tiles.image) / frames;
    				frameW = Image.widthOf(frame.tiles.image);
    			}
    			// The frame changes every 7 ticks; bob/10 changes the drawn height, and wobble()
    			// bounces bob between roughly -54 and 4.
    			g.drawRegion(frame.tiles, 0, (phase + game2.Game.tick / 7) % frames * frameH, frameW, frameH + bob / 10, 0, x, y, 33);
    		}
    		if (this.state == 99){
                int offset = 0;
                if (game2.Config.difficulty == 4)
                    offset = 3;

                BitmapFont.standard.drawString(g, "" + game2.Config.format(game2.Config.levelName), x, y - 22 - bob / 10 - offset, 2);
    		}
    		if(rank > 0)
    		{
    			if(rank == 1)
    				game2.Gfx.badgeSheet.drawCell(0 + Enemy3.table[row][3] * 3, x + Enemy3.table[row][1], y + Enemy3.table[row][2] - 3 + (phase + game2.Game.tick / 7) % 2 * Enemy3.table[row][4], 0, 24, g);
    			if(rank == 2)
    				game2.Gfx.badgeSheet.drawCell(1 + game2.Game.tick / 4 % 2 + Enemy3.table[row][3] * 3, x + Enemy3.table[row][1], y + Enemy3.table[row][2] - 3 + (phase + game2.Game.tick / 7) % 2 * Enemy3.table[row][4], 0, 24, g);
    		}
        }

		if (state != 99)
			renderEntity(g, layerSize, 0);
	}

	public final void renderEntity(Canvas g, byte anonymous, int anotherById) {
		if(game2.GameScreen.isFeatureDisabled((byte)0))
			return;

		// The hero is skipped unless anotherById is nonzero.
		if(game2.GameScreen.hero != null && game2.GameScreen.hero == this)
			if(anotherById == 0)
				return;

		if (this.state == 99)
			return;

		int diffY = 0;
		if (this.pose == 4)
		{
			diffY  = 5;
		}

		int barX = this.x;
		int barY = this.y - this.shadowOffset - this.frameH - 18 + diffY;

		// Wider bars are built from 4-px end caps and 40-px middle pieces: with barWidth 100, 92
		// px of middle give two full pieces and a final 12-px piece shifted by 12/2 - 20 from its
		// slot.
		if (barWidth > 51) {
			g.drawRegion(game2.Gfx.barSheet, 0, 2, 4, 13, 0, barX - this.barWidth/2 + 2, barY + 6, 3);
			g.drawRegion(game2.Gfx.barSheet, 47, 2, 4, 13, 0, barX + this.barWidth/2 - 2, barY + 6, 3);
			int num_1 = (barWidth - 8) / 40;
			int num_2 = (barWidth - 8 ) % 40 ;
			for (int i = 0; i <= (barWidth - 8)/40; i++) {
				if (i == num_1) {
				g.drawRegion(game2.Gfx.barSheet, 4, 2, num_2, 13, 0, ((barX - this.barWidth/2 + 4) + 20 + i*40 - 20 + num_2/2), barY + 6, 3);
				}
				else {
				g.drawRegion(game2.Gfx.barSheet, 4, 2, 40, 13, 0, ((barX - this.barWidth/2 + 4) + 20 + i*40), barY + 6, 3);
				}
			}
		}
		else {
			g.drawRegion(game2.Gfx.barSheet, 0, 2, 51, 13, 0, barX, barY + 6, 3);
		}

		// nameY starts from the x coordinate and is the position passed to renderStatus() and
		// renderMarker(): reduced by 10 while hitFlash is set, then raised by 20 after a status
		// draw; without one it is reset, dropping the 10-px shift.
		int nameY = barX;
		if (this.hitFlash > 0)
			nameY -= 10;

		if (this.shieldLevel >= 0) {
			this.renderStatus(g, nameY);
			nameY += 20;
		}
		else
		{
			nameY = barX;
		}

		// The marker blinks, showing in 12 of every 14 ticks.
		if (this.hitFlash > 0 && game2.Game.tick % 14 < 12)
			this.renderMarker(g, nameY);

		if (anotherById == 1)
			game2.Gfx.drawLabel(g, this.name, barX, barY, 2, anonymous, 7);
		else
			game2.Gfx.drawLabel(g, this.name, barX, barY, 2, anonymous);

		if(this.rank > 0)
		{
			if(this.rank == 1)
				game2.Gfx.badges.drawFrame(0, barX, this.y - this.frameH - 50, 0, 3, g);

			if(this.rank == 2)
				game2.Gfx.badges.drawFrame(1 + game2.Game.tick / 4 % 2, barX, this.y - this.frameH - 50, 0, 3, g);
		}

		this.renderBar(g);
	}

	public final void renderIcon(Canvas canvas, int paramX, int paramY, int s2) {
		// Icons are drawn only in state 1.
		if(this.state != 1)
            return;

        if(variant == 1)
            Entity2.drawIcon(canvas, this.iconSprite, this.iconX, this.iconY, paramX, paramY + 38, s2);
        else
        {
            game2.SpriteEntry frame;
    		if((frame = game2.Cache.get(anim, game2.Cache.pool, (short)5000)).tiles != null){
    			if(frameW == 0){
    				frameH = Image.heightOf(frame.tiles.image) / frames;
    				frameW = Image.widthOf(frame.tiles.image);
    			}
    			// Crops at most 18×18 px from the first frame, centred horizontally and moved by
    			// offsetX, starting offsetY px down the strip.
    			int h = 18;
    			int w = 18;
    			if(18 > frameH)
    		        h = frameH;
                if(18 > frameW)
                    w = frameW;

    			canvas.drawRegion(frame.tiles, frameW/2 - w/2 + offsetX , offsetY, w, h, 0, paramX, paramY, 3);
    		}
        }
    }

    private int offsetX = 0;
	private int offsetY = 0;

	private int row;

	/**
	 * When nextInt(40) is 0, the direction is re-picked at random; the bounds then force a turn
	 * down above 0 and up below -50, so bob moves 4 per call between those limits.
	 */
	public final void wobble() {
		if (MathUtil.nextInt(40) == 0)
		{
			if (MathUtil.nextInt(2) == 0)
				dirSpeed = 4;
			else
				dirSpeed = -4;
		}
		if (bob>0 && dirSpeed>0)
			dirSpeed = -4;
		else if (bob<-50 && dirSpeed<0)
			dirSpeed = 4;

		bob += dirSpeed;
	}


	public final void tick(){
		advance();
		move(speed);
		if (game2.Config.difficulty == 4)
			wobble();

		// The hero in state 99 sends a sync every 100th game tick.
		if (game2.GameScreen.hero != null && game2.GameScreen.hero == this )
		{
			if (this.state == 99)
			{
				if (game2.Game.tick %100 == 0)
					game2.NetClient.getInstance().sendSync();
			}
		}
	}

	/**
	 * States 1 and 2 drop loot; any other state instead sends a request carrying typeId.
	 */
	public final void die(){
		if (state == 2 || state == 1)
			dropLoot();
		else
		{
			game2.NetClient.getInstance().sendRequest(this.typeId);
			return;
		}
	}

	public final ActionButton getLayer() {
		return game2.GameScreen.selectedSprite;
	}


	/**
	 * Once the camera tracks at most one target, event 2 fires, which calls die(), and the camera
	 * counter is reset.
	 */
	public final void checkExpired() {
		if (game2.Camera.targets.size() <= 1)
		{
			handleEvent(2);
			game2.Camera.counter = 0;
		}
	}

	public final void handleEvent(int eventId) {
		if (eventId == 2)
		{
			die();
		}
	}

	public final int getState() {
		return state;
	}

    /**
     * Stores the first table row whose anim id matches; ranks other than 1 and 2, or no match,
     * leave row unchanged.
     */
    public final void lookupRow(){
		if(this.rank == 1 || this.rank == 2)
		{
			for(int tableRow = 0; tableRow < Enemy3.table.length; tableRow++){
				if(this.anim == Enemy3.table[tableRow][0]){
					row = tableRow;
					return;
				}
			}

		}
	}

	static {
		Static.regClass(74);
		initTable();
	}

	public static void initTable() {
		// anim id, x offset, y offset, badge sheet row, bob factor
		int[][] tab = { { 1, 8, -19, 0, 1 }
		,{ 2, 2, -24, 1, 1 }
		,{ 3, 8, -21, 1, 1 }
		,{ 36, 10, -22, 3, 1 }
		,{ 35, -10, -23, 4, 1 }
		,{ 34, 5, -20, 0, 1 }
		,{ 33, -1, -22, 1, 1 }
		,{ 32, -7, -25, 1, 1 }
		,{ 29, 6, -19, 3, 1 }
		,{ 28, 8, -24, 4, 1 }
		,{ 27, -8, -17, 2, 0 }
		,{ 22, 4, -25, 0, 1 }
		,{ 21, 10, -20, 1, 1 }
		,{ 20, 8, -22, 1, 1 }
		,{ 19, -8, -12, 2, 0 }
		,{ 18, 8, -20, 0, 1 }
		,{ 17, 0, -10, 2, 0 }
		,{ 16, 8, -24, 3, 1 }
		,{ 15, -8, -17, 2, 0 }
		,{ 14, 10, -21, 4, 1 }
		,{ 13, -12, -17, 2, 0 }
		,{ 12, 10, -25, 1, 1 }
		,{ 11, -2, -23, 1, 1 }
		,{ 10, -8, -17, 2, 0 }
		,{ 9, -2, -19, 1, 1 }
		};
		table = tab;
	}

}
