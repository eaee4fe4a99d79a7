/*
 * Represents an enemy unit and draws it in one of two ways. Kind 1 uses the inherited body
 * drawing; kind 0 uses a vertical sprite strip fetched from the Display2 cache, with optional mark
 * overlays placed from the static frameTable. The constructor places the enemy on Game.map and
 * picks a random animation phase. setKind then supplies the sprite id and frame count used by
 * render and renderIcon, and findFrame must run after spriteId and markType are set. The state
 * value drives most of the display: 1 adds a shadow and an icon, 99 swaps the nameplate for a
 * counter, and 1 or 2 make removal call destroy instead of the Client.
 */
package game5;

/**
 * Esta classe desenha o inimigo e trata das suas animacoes.
 * 
 */
public final class Enemy2 extends Unit
{
    /**
     * Values 1, 2 and 99 get special handling in this class; any other value behaves like 0.
     */
    public byte state;

    private byte kind;
    /**
     * Random phase added to Game.frameCounter / 7 so enemies sharing a strip do not animate in
     * step. It also sets the phase of the mark bob.
     */
    private byte animOffset;
    /**
     * Source offsets for the icon crop in renderIcon. setKind sets them for a few sprite ids; they
     * are 0 otherwise.
     */
    private int drawY;
    private int drawX;
    /**
     * Row of frameTable for this sprite, set by findFrame. It stays 0 until a match is found.
     */
    private int frameIndex;
    // each row: sprite id, x offset, y offset, mark frame group, bob amount
    public static int[][] frameTable;
    
    public Enemy2( String name, String reward, short appearance, short x, short y, byte mapx, byte mapy, byte kind )
    {
        drawY = 0;
        drawX = 0;
        state = 0;

        this.name = name;
        this.reward = reward;
        this.appearance = appearance;
        this.x = x;
        this.y = y;
        unitType = 2;
        this.kind = kind;

        health = 100;
        maxHealth = 100;

        moveState = 0;
        pose = 0;
        Game.map.place( x, y, mapx, mapy );

        animOffset = ( byte ) MathUtil.random( 7 );

        barColor = 5;
        bobSpeed = 4;

        initialize();
    }

    /**
     * animFrameCount divides the image height in render and renderIcon, so it must be set before
     * either draws a kind 0 enemy.
     */
    public final void setKind( byte spriteId, byte animFrameCount )
    {
        this.spriteId = spriteId;
        this.animFrameCount = animFrameCount;

       	if( this.spriteId == 36 )
       	{
            drawY = 12;
       	}
       	else if( this.spriteId == 18 )
        {
            drawY = 18;
        }
       	else if( this.spriteId == 30 )
        {
            drawX = -8;
            drawY = 3;
        }
       	else if( this.spriteId == 31 )
        {
            drawX = -10;
            drawY = 13;
        }
    }

    public final void render( game5.com.silvershield.onepiece.Graphics graphics )
    {
        if ( state == 1 )
        {
            // The shadow rises by bobOffset / 10, in step with the body.
            graphics.drawImage( shadowImage, x + 1, y - 3 - ( bobOffset / 10 ), 3 );
        }

        if ( kind == 1 )
        {
            drawBody( graphics );
        }
        else if ( kind == 0 )
        {
            Spawn spawn = Display2.getSpawn( spriteId, Display2.cache, ( short ) 5000 );

            if ( spawn.sprite != null )
			{
				// Frame size is read from the image once, on the first draw that finds the image
				// loaded. A spriteWidth of 0 means it has not been measured yet.
				if ( spriteWidth == 0 )
				{
					frameHeight = game5.com.silvershield.onepiece.Sprite.getHeight( spawn.sprite.image ) / animFrameCount;
					spriteWidth = game5.com.silvershield.onepiece.Sprite.getWidth( spawn.sprite.image );
				}

                // The frame is (animOffset + frameCounter / 7) % animFrameCount. For example,
                // offset 3, frameCounter 70 and 4 frames give 13 % 4 = 1, so the copy starts at
                // row frameHeight. Adding bobOffset / 10 to the height changes how many rows are
                // copied as the unit bobs.
                graphics.drawRegion( spawn.sprite, 0, ( ( animOffset + ( Game.frameCounter / 7 ) ) % animFrameCount ) * frameHeight, spriteWidth, frameHeight + ( bobOffset / 10 ), 0, x, y, 33 );
			}

            if ( state == 99 )
            {
				int offset = 0;

				if ( World.area == 4 )
				{
					offset = 3;
				}

                game5.com.silvershield.onepiece.TextRenderer.font.drawString( graphics, "" + World.format( World.counter ), x, y - 22 - ( bobOffset / 10 ) - offset, 2 );
			}

            if ( markType > 0 )
            {
                if ( markType == 1 )
                {
                    // The mark cell is column 3 of the row times 3, plus 0 for type 1. On the odd
                    // phase of the body animation, the y offset adds the row's bob amount so the
                    // mark moves with the body.
                    Ui.markAnimation.drawCell( 0 + ( frameTable[frameIndex][3] * 3 ), x + frameTable[frameIndex][1], y + frameTable[frameIndex][2] - 3 + ( ( ( animOffset + ( Game.frameCounter / 7 ) ) % 2 ) * frameTable[frameIndex][4] ), 0, 24, graphics );
                }

                if ( markType == 2 )
                {
                    // Type 2 alternates cells 1 and 2 of its group every 4 frames.
                    Ui.markAnimation.drawCell( 1 + ( ( Game.frameCounter / 4 ) % 2 ) + ( frameTable[frameIndex][3] * 3 ), x + frameTable[frameIndex][1], y + frameTable[frameIndex][2] - 3 + ( ( ( animOffset + ( Game.frameCounter / 7 ) ) % 2 ) * frameTable[frameIndex][4] ), 0, 24, graphics );
                }
            }
        }

        if ( state != 99 )
        {
            renderNameplate( graphics, barColor, 0 );
        }
    }

    public final void renderNameplate( game5.com.silvershield.onepiece.Graphics graphics, byte barColor, int aura )
    {
        // The nameplate is hidden while BattleScreen.isLocked(0) holds, for the current target
        // unless aura is set, and for state 99.
        if ( BattleScreen.isLocked( ( byte ) 0 ) )
        {
            return;
        }

        if ( ( BattleScreen.target != null ) && ( BattleScreen.target == this ) && ( aura == 0 ) )
        {
            return;
        }

        if ( state == 99 )
        {
            return;
        }

        int h = 0;

        if ( pose == 4 )
        {
            h = 5;
        }

        // The plate top sits heightOffset + frameHeight + 18 above the unit's y, and 5 rows lower
        // in pose 4.
        int y = this.y - heightOffset - frameHeight - 18 + h;

        // Wider plates are built from a 4-pixel left cap, 40-pixel middle pieces and a 4-pixel
        // right cap. Narrower ones use the fixed 51-pixel plate.
        if ( nameplateWidth > 51 )
        {
            graphics.drawRegion( Ui.nameplate, 0, 2, 0x04, 0x0d, 0, x - ( nameplateWidth / 2 ) + 2, y + 6, 0x03 );
            graphics.drawRegion( Ui.nameplate, 47, 2, 0x04, 0x0d, 0, x + ( nameplateWidth / 2 ) - 2, y + 6, 0x03 );

            // divCount full pieces are followed by one partial piece (width - 8) % 40 wide. For
            // example, width 100 gives 92 / 40 = 2 full pieces and a 12-pixel piece at i = 2. When
            // the remainder is 0, that last piece has width 0.
            int divCount = ( nameplateWidth - 8 ) / 40;

            for ( int i = 0; i <= ( ( nameplateWidth - 8 ) / 40 ); i++ )
            {
                if ( i == divCount )
                {
                    // The partial piece is offset by half its own width instead of 20, so it
                    // continues right after the last full piece.
                    graphics.drawRegion( Ui.nameplate, 0x04, 2, ( nameplateWidth - 8 ) % 40, 0x0d, 0, ( x - ( nameplateWidth / 2 ) ) + 4 + 20 + ( i * 40 ) - 20 + ( ( ( nameplateWidth - 8 ) % 40 ) / 2 ), y + 6, 0x03 );
                }
                else
                {
                    graphics.drawRegion( Ui.nameplate, 0x04, 2, 40, 0x0d, 0, ( x - ( nameplateWidth / 2 ) ) + 4 + 20 + ( i * 40 ), y + 6, 0x03 );
                }
            }
        }
        else
        {
            graphics.drawRegion( Ui.nameplate, 0, 2, 51, 0x0d, 0, x, y + 6, 0x03 );
        }

        int iconX = x;

        // With a status to show, the icon moves 10 left and the status sits 20 to its right.
        // Without an icon, the status goes back to x.
        if ( statusTimer > 0 )
        {
            iconX -= 10;
        }

        if ( iconIndex >= 0 )
        {
            drawIcon( graphics, iconX );
            iconX += 20;
        }
        else
        {
            iconX = x;
        }

        // The status blinks: it is shown in 12 of every 14 frames.
        if ( ( statusTimer > 0 ) && ( ( Game.frameCounter % 14 ) < 12 ) )
        {
            drawStatus( graphics, iconX );
        }

        if ( aura == 1 )
        {
            Ui.drawName( graphics, name, x, y, 2, barColor, 7 );
        }
        else
        {
            Ui.drawName( graphics, name, x, y, 2, barColor );
        }

        if ( markType > 0 )
        {
            if ( markType == 1 )
            {
                Ui.markOverheadAnimation.draw( 0, x, this.y - frameHeight - 50, 0, 3, graphics );
            }

            if ( markType == 2 )
            {
                Ui.markOverheadAnimation.draw( 1 + ( ( Game.frameCounter / 4 ) % 2 ), x, this.y - frameHeight - 50, 0, 3, graphics );
            }
        }

        drawEffects( graphics );
    }

    public final void renderIcon( game5.com.silvershield.onepiece.Graphics graphics, int x, int y, int anchor )
    {
        if ( state != 1 )
        {
            return;
        }

        if ( kind == 1 )
        {
            Unit.drawAvatar( graphics, avatar, avatarStyle, avatarColor, x, y + 38, anchor );
        }
        else
        {
            Spawn spawn = Display2.getSpawn( spriteId, Display2.cache, ( short ) 5000 );

            if( spawn.sprite != null )
            {
                if( spriteWidth == 0 )
                {
                    frameHeight = game5.com.silvershield.onepiece.Sprite.getHeight( spawn.sprite.image ) / animFrameCount;
                    spriteWidth = game5.com.silvershield.onepiece.Sprite.getWidth( spawn.sprite.image );
                }

                int sh = 0x12;
                int sw = 0x12;

                // The crop is at most 18 by 18, centred horizontally on the sprite, shifted by
                // drawX and starting at row drawY.
                if ( 0x12 > frameHeight )
                {
                    sh = frameHeight;
                }

                if ( 0x12 > spriteWidth )
                {
                    sw = spriteWidth;
                }

                graphics.drawRegion( spawn.sprite, ( spriteWidth / 2 ) - ( sw / 2 ) + drawX, drawY, sw, sh, 0, x, y, 3 );
            }
        }
    }

    /**
     * Moves bobOffset by bobSpeed on each call. When MathUtil.random(40) returns 0, the direction
     * is re-picked at random. The direction is forced down once bobOffset is above 0 and up once
     * it is below -50, so the offset stays within one step of that band.
     */
    public final void updateBob()
    {
        if ( MathUtil.random( 40 ) == 0 )
        {
            if ( MathUtil.random( 2 ) == 0 )
            {
                bobSpeed = 4;
            }
            else
            {
                bobSpeed = -4;
            }
        }

        if ( ( bobOffset > 0 ) && ( bobSpeed > 0 ) )
        {
            bobSpeed = -4;
        }
        else
        {
            if ( ( bobOffset < -50 ) && ( bobSpeed < 0 ) )
            {
                bobSpeed = 4;
            }
        }

        bobOffset += bobSpeed;
    }

    public final void tick()
	{
		updateUnit();
		animate( animState );

		if ( World.area == 4 )
        {
			updateBob();
        }

		// While this enemy is the target in state 99, an update is requested every 100 frames.
		if( ( BattleScreen.target != null ) && ( BattleScreen.target == this ) && ( state == 99 ) )
		{
			if ( ( Game.frameCounter % 100 ) == 0 )
			{
				Client.getInstance().requestUpdate();
			}
		}
    }

    public final void onRemove()
	{
		// States 1 and 2 are destroyed locally; any other state asks the Client to remove the unit
		// by its appearance id.
		if( ( state == 2 ) || ( state == 1 ) )
		{
			destroy();
		}
		else
        {
            Client.getInstance().removeUnit( appearance );
        }
    }

    public final Button getTarget()
    {
        return BattleScreen.targetButton;
    }

    public final void checkTimeout()
    {
        // Once the Camera queue holds at most one entry, the removal event fires and the idle
        // counter restarts.
        if ( Camera.queue.size() <= 1 )
        {
            handleEvent( 2 );
            Camera.idleTicks = 0;
        }
    }

    public final void handleEvent( int event )
    {
        if ( event == 2 )
        {
            onRemove();
        }
    }

    public final int getState()
    {
        return state;
    }

    public final void findFrame()
    {
        if ( ( markType == 1 ) || ( markType == 2 ) )
        {
            // The first matching row wins. If none matches, frameIndex keeps its previous value,
            // and enemies without a mark skip the search.
            for ( int i = 0; i < frameTable.length; i++ )
            {
                if ( spriteId == frameTable[i][0] )
                {
                    frameIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * Registers the class and builds frameTable when the class loads, before any enemy is drawn.
     */
    static
    {
        Static.regClass( 74 );
        initFrameTable();
    }

    public static void initFrameTable()
    {
        frameTable = new int[][]{
            {1, 8, -19, 0, 1},
            {2, 2, -24, 1, 1},
            {3, 8, -21, 1, 1},
            {36, 10, -22, 3, 1},
            {35, -10, -23, 4, 1},

            {34, 5, -20, 0, 1},
            {33, -1, -22, 1, 1},
            {32, -7, -25, 1, 1},
            {29, 6, -19, 3, 1},
            {28, 8, -24, 4, 1},

            {27, -8, -17, 2, 0},
            {22, 4, -25, 0, 1},
            {21, 10, -20, 1, 1},
            {20, 8, -22, 1, 1},
            {19, -8, -12, 2, 0},

            {18, 8, -20, 0, 1},
            {17, 0, -10, 2, 0},
            {16, 8, -24, 3, 1},
            {15, -8, -17, 2, 0},
            {14, 10, -21, 4, 1},

            {13, -12, -17, 2, 0},
            {12, 10, -25, 1, 1},
            {11, -2, -23, 1, 1},
            {10, -8, -17, 2, 0},
            {9, -2, -19, 1, 1},
        };
    }
}
