/*
 * Runs one visual effect chosen by a numeric type. The constructor picks one or two sprite sheets
 * (Animation) and, for some types, seeds a list of particles. start() stores the start time and
 * the duration. After that, each frame calls update() to move, recycle or spawn particles and to
 * set expired once the duration has passed. render() and renderBack() then draw the effect
 * relative to an anchor point. Some types animate their particles by particle age and recycle them
 * to stored start points. Others animate from Game.frameCounter alone and keep no particles. Types
 * 2021 and 2022 split each particle frame into a top band drawn by render() and a lower band drawn
 * by renderBack().
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;

public final class Effect2
{
    public short type;
    /**
     * Starts at 0. Types 2018 to 2022 set it to -1, and type 2017 flips it between -1 and 0 in
     * update.
     */
    public byte flag;
    /**
     * Set by update once more than duration has passed since start. Nothing here clears it.
     */
    public boolean expired;
    public boolean visible;
    public int duration;
    /**
     * Added to y when drawing single-animation types. Only 2017 (5) and 2023 (10) set it; it is 0
     * otherwise.
     */
    public int yOffset;
    /**
     * Fill colour for the square particles of types 1019 to 1023, passed straight to
     * Graphics.setColor.
     */
    private int color;
    /**
     * Update counter for types 2021 and 2022; its value modulo 12 schedules particle spawns.
     */
    private int tick;
    private long startTime;
    /**
     * Game frames per animation frame for the frame-driven types. It is 6 unless a case lowers it.
     */
    private byte speed;
    private Animation sprites;
    /**
     * Second sheet, only for type 2010, used by that type's odd-index particles.
     */
    private Animation altSprites;
    public Packet items;
    /**
     * Per-type Particle list. The constructor seeds it, update moves or replaces its entries, and
     * render and renderBack read it.
     */
    private Packet particles;
    public short offsetX;
    public short offsetY;
    public short variant;
    /**
     * Frame sequence for type 2023, indexed by the frame counter so the animation runs 0, 1, 2, 1
     * and repeats.
     */
    private int[] frameOrder;

    /**
     * Builds the sheet and the initial particles for the given type. An unlisted type gets
     * neither, so render and update do nothing for it, but the expiry check in update still runs.
     */
    public Effect2( short type )
    {
        expired = false;
        visible = false;

        speed = 1;
        items = new Packet();
        particles = new Packet();

        this.type = type;
        flag = 0;
        speed = 6;
        int count = 12;

        switch( this.type )
        {
            case 1002:
                sprites = new Animation( 110, 5, 5 );

                // Low quality halves the particle count here; the ground, 2008 and 2010 cases do
                // the same, while types 1019 to 1023 always use 20.
                if( Game.lowQuality )
                {
                    count = 6;
                }

                for( int i = 0; i < count; i++ )
                {
                    // Each particle gets a random offset around the anchor and a random starting
                    // frame, so the group does not animate in step. startX and startY record where
                    // update returns each particle after its lifetime.
                    Particle particle = new Particle( MathUtil.randomSigned( 22 ) , 8 - MathUtil.random( 18 ) );
                    particle.frame = MathUtil.random( sprites.frameCount );

                    particle.startX = particle.x;
                    particle.startY = particle.y;
                    particle.vx = 0;
                    particle.vy = -MathUtil.randomRange( 2, 4 );
                    particle.lifetime = MathUtil.randomRange( 15, 20 );

                    particles.add( particle );
                }

                break;

            case 1003:
                sprites = new Animation( 90, 26, 19 );
                break;

            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                // Five cells per variant row. initParticle picks a cell from MathUtil.random(5)
                // and a variant from the type, and render draws cell frame + variant * 5, so type
                // 1013 with frame 2 gives cell 12.
                sprites = new Animation( 176, 3, 25, 1 );

                int groundCount = 20;

                if( Game.lowQuality )
                {
                    groundCount = 10;
                }

                for( int i = 0; i < groundCount; i++ )
                {
                    Particle particle = new Particle();
                    initParticle( particle  );

                    // Ground particles rise 5 per update and are recycled once y reaches -90. From
                    // y = 10 that takes 20 updates.
                    particle.vy = -5;

                    particles.add( particle );
                }

                break;

            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                // These five types differ only in fill colour.
                if( type == 1019 )
                {
                    color = -7886265;
                }
                else if( type == 1020 )
                {
                    color = -4816733;
                }
                else if( type == 1021 )
                {
                    color = -1992897;
                }
                else if( type == 1022 )
                {
                    color = -9466447;
                }
                else if( type == 1023 )
                {
                    color = -4970203;
                }

                for( int i = 0; i < 20; i++ )
                {
                    Particle particle = new Particle();

                    particle.x = MathUtil.randomSigned( 15 );
                    particle.y = 10 - MathUtil.random( 40 );
                    // variant doubles as the side length of the square that render fills.
                    particle.variant = 1 + MathUtil.random( 3 );
                    particle.vy = -4;

                    particles.add( particle );
                }

                break;

            case 2008:
                sprites = new Animation( 105, 5, 5 );

                int particleCount = 16;

                if( Game.lowQuality )
                {
                    particleCount = 8;
                }

                for( int i = 0; i < particleCount; i++ )
                {
                    Particle particle = new Particle();
                    int index = i;

                    particle.frame = MathUtil.random( sprites.frameCount );
                    // Columns follow -16 + ((i % 8 + 1) / 2) * 8 with integer division. For i =
                    // 0..7 this gives x = -16, -8, -8, 0, 0, 8, 8, 16, so each inner column holds
                    // one rising and one falling particle.
                    particle.x = 16 * -1 + ( ( ( index % 8 ) + 1 ) / 2 ) * 8;
                    particle.y = 0;

                    // Odd indices start 50 above the anchor and fall at vy 3. Even indices start
                    // at the anchor and rise at vy -3.
                    if( ( index % 2 ) == 1 )
                    {
                        particle.y = -50;
                    }

                    particle.startX = particle.x;
                    particle.startY = particle.y;
                    particle.vx = 0;

                    if( ( index % 2 ) == 1 )
                    {
                        particle.vy = 3;
                    }
                    else
                    {
                        particle.vy = -3;
                    }

                    particle.lifetime = 20;

                    // The second eight start half way through, at y -25 with age 10, so they run
                    // out of phase with the first eight. Their startX and startY still hold the
                    // values set above, so after their first lifetime they restart from the same
                    // spots.
                    if( i >= 8 )
                    {
                        particle.y = -25;
                        particle.age = particle.lifetime/2;
                    }

                    particles.add( particle );
                }

                break;

            case 2010:
                sprites = new Animation( 105, 5, 5 );
                altSprites = new Animation( 110, 5, 5 );

                int pairCount = 16;

                if( Game.lowQuality )
                {
                    pairCount = 8;
                }

                for( int i = 0; i < pairCount; i++ )
                {
                    Particle particle = new Particle();
                    int index = i;

                    // Pairs share a column: x = -16 + ((i / 2 + 1) / 2) * 8 gives -16 for i = 0
                    // and 1, -8 for 2 to 5, 0 for 6 to 9, 8 for 10 to 13 and 16 for 14 and 15.
                    particle.x = 16 * -1 + ( ( ( index / 2 ) + 1 ) / 2 ) * 8;
                    particle.y = 0;

                    // variant picks the sheet in render. A variant of 1 means altSprites, falling
                    // from -50; a variant of 0 means sprites, rising from the anchor. Both move 5
                    // per update over a lifetime of 10.
                    if( ( index % 2 ) == 1 )
                    {
                        particle.variant = 1;
                        particle.y = -50;
                        particle.frame = MathUtil.random( altSprites.frameCount );
                    }
                    else
                    {
                        particle.variant = 0;
                        particle.frame = MathUtil.random( sprites.frameCount );
                    }

                    particle.startX = particle.x;
                    particle.startY = particle.y;
                    particle.vx = 0;

                    if( ( index % 2 ) == 1 )
                    {
                        particle.vy = 5;
                    }
                    else
                    {
                        particle.vy = -5;
                    }

                    particle.lifetime = 10;

                    particles.add( particle );
                }

                break;

            case 2017:
                // Steps its animation every 2 frames and leaves one blank step per cycle; see
                // render and update.
                speed = 2;
                yOffset = 5;
                sprites = new Animation( 180, 32, 63 );
                break;

            case 2018:
            case 2019:
            case 2020:
                // These three types share one sheet. Each shows its own pair of frames during its
                // own third of a 24-frame cycle.
                flag = -1;
                speed = 3;
                sprites = new Animation( 203, 33, 24 );
                break;

            case 2021:
                // Types 2021 and 2022 start with no particles; update spawns them on a fixed
                // schedule.
                sprites = new Animation( 248, 40, 15 );
                flag = -1;
                break;

            case 2022:
                sprites = new Animation( 249, 42, 19 );
                flag = -1;
                break;

            case 2023:
                sprites = new Animation( 250, 57, 57 );
                speed = 4;
                frameOrder = new int[] { 0, 1, 2, 1 };
                yOffset = 10;
                break;
        }
    }

    /**
     * update compares Game.currentTime - startTime against duration. This must run before the
     * first update, or the zero start time and zero duration are compared instead.
     */
    public final void start( int duration )
    {
        startTime = Game.currentTime;
        this.duration = duration;
    }

    /**
     * For 2021 and 2022 only the top band of each particle frame is drawn here, and renderBack
     * draws the rest, so other drawing can be layered between the two calls.
     */
    public final void render( Graphics graphics, int x, int y )
    {
        switch ( type )
        {
            case 1002:
            case 2008:

            for ( int i = 0; i < particles.size(); i++ )
            {
                Particle particle = ( Particle ) particles.get( i );
                // Particle age offsets the random starting frame, so each particle animates as it
                // ages, wrapping at frameCount.
                sprites.draw( ( particle.frame + particle.age ) % sprites.frameCount, x + particle.x, y + particle.y, 0, 3, graphics );
            }

            break;

            case 1003:
                // Driven by time alone: with speed 6, Game.frameCounter 90 shows frame 15 %
                // frameCount.
                sprites.draw( ( Game.frameCounter / speed ) % sprites.frameCount, x, y + yOffset, 0, 3, graphics );
                break;

            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );
                    sprites.drawCell( particle.frame + ( particle.variant * 5 ), x + particle.x, y + particle.y, 0, 3, graphics );
                }

                break;

            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                graphics.setColor( color );

                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle ) particles.get( i );
                    graphics.fillRect( x + particle.x, y + particle.y, particle.variant, particle.variant );
                }

                break;
            case 2010:
                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );

                    if( particle.variant == 0 )
                    {
                        sprites.draw( ( particle.frame + particle.age ) % sprites.frameCount, x + particle.x, y + particle.y, 0, 3, graphics );
                    }
                    else
                    {
                        altSprites.draw( ( particle.frame + particle.age ) % altSprites.frameCount, x + particle.x, y + particle.y, 0, 3, graphics );
                    }
                }

                break;

            case 2017:
                // Counting frameCount + 1 steps leaves one step with nothing drawn. With
                // frameCount 4 and speed 2, frameCounter 6 gives frame 3 and frameCounter 8 gives
                // 4 % 5 = 4, the blank step.
                int frame = ( Game.frameCounter / speed ) % ( sprites.frameCount + 1 );

                if( frame < sprites.frameCount )
                {
                    sprites.draw( frame, x, y + yOffset, 0, 33, graphics );
                }

                break;

            case 2018:
                // frameCounter % 24 in 0 to 7 shows 2018 (frames 0 and 1), 8 to 15 shows 2020
                // (frames 2 and 3), and 16 to 23 shows 2019 (frames 4 and 5). For example,
                // frameCounter 30 gives 6, so 2018 draws frame (30 / 3) % 2 = 0.
                if( ( Game.frameCounter % 24 ) < 8 )
                {
                    sprites.draw( ( Game.frameCounter / speed ) % 2, x, y + yOffset, 0, 3, graphics );
                }

                break;

            case 2019:
                if( ( Game.frameCounter % 24 ) >= 16 )
                {
                    sprites.draw( ( Game.frameCounter / speed ) % 2 + 4, x, y + yOffset, 0, 3, graphics );
                }

                break;

            case 2020:
                if( ( Game.frameCounter % 24 ) >= 8 && ( Game.frameCounter % 24 ) < 16 )
                {
                    sprites.draw( ( Game.frameCounter / speed ) % 2 + 2, x, y + yOffset, 0, 3, graphics );
                }

                break;

            case 2021:
                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );

                    if( sprites.getSprite() != null )
                    {
                        // Copies the top 8 rows of the particle's frame row. The destination y is
                        // 7 rows above the one renderBack uses for the remaining 7 rows of the
                        // same particle.
                        graphics.drawRegion( sprites.getSprite(), 0, ( particle.frame * sprites.frameHeight ) , sprites.frameWidth, 8, 0, x + particle.x, y  + particle.y - 7 + 3, 33 );
                    }
                }

                break;

            case 2022:
                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );

                    if( sprites.getSprite() != null )
                    {
                        // Same split as 2021, with a 10-row top band drawn 9 rows above the lower
                        // band.
                        graphics.drawRegion( sprites.getSprite(), 0, ( particle.frame * sprites.frameHeight ) , sprites.frameWidth, 10, 0, x + particle.x, y  + particle.y - 9 + 3, 33 );
                    }
                }

                break;

            case 2023:
                // With speed 4, frameCounter 12 gives 3 % 4 = 3, so frameOrder[3] = 1 is drawn.
                int baseFrame = ( Game.frameCounter / speed ) % frameOrder.length;
                sprites.draw( frameOrder[baseFrame], x, y + yOffset, 0, 33, graphics );
                break;
        }
    }

    /**
     * Draws the lower band of each 2021 or 2022 particle frame: from row 8 for 7 rows, or from row
     * 10 for 9 rows. Other types draw nothing here.
     */
    public final void renderBack( Graphics graphics, int x, int y )
    {
        switch( type )
        {
            case 2021:

                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );

                    if( sprites.getSprite() != null )
                    {
                        graphics.drawRegion( sprites.getSprite(), 0, ( particle.frame * sprites.frameHeight ) + 8, sprites.frameWidth, 7, 0, x + particle.x, y  + particle.y + 3, 33 );
                    }
                }

                break;

            case 2022:

                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );

                    if( sprites.getSprite() != null )
                    {
                        graphics.drawRegion( sprites.getSprite(), 0, ( particle.frame * sprites.frameHeight ) + 10, sprites.frameWidth, 9, 0, x + particle.x, y  + particle.y + 3, 33 );
                    }
                }

            break;
        }
    }

    /**
     * Advances one step for the effect type, then checks expiry for every type.
     */
    public final void update()
    {
        switch( type )
        {
            case 1002:
            case 2008:
            case 2010:

                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );
                    particle.update();

                    // After a full lifetime the particle returns to its recorded start with age 0,
                    // so these effects loop until expired.
                    if( particle.age >= particle.lifetime )
                    {
                        particle.age = 0;
                        particle.x = particle.startX;
                        particle.y = particle.startY;
                    }
                }

                break;

            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );
                    particle.x += particle.vx;
                    particle.y += particle.vy;

                    // Recycling through initParticle gives a new random cell and position but
                    // keeps vy at -5.
                    if( particle.y <= -90 )
                    {
                        initParticle( particle );
                    }
                }

                break;

            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );
                    particle.x += particle.vx;
                    particle.y += particle.vy;

                    // A respawned particle gets a new position and size; vy stays at -4.
                    if( particle.y <= -70 )
                    {
                        particle.x = MathUtil.randomSigned( 15 );
                        particle.y = 10 - MathUtil.random( 40 );
                        particle.variant = 1 + MathUtil.random( 3 );
                    }
                }

                break;

            case 2017:
                int frame = ( Game.frameCounter / speed ) % ( sprites.frameCount + 1 );

                // On the blank step described in render, each update flips flag between -1 and 0.
                // If update runs more than once during that step, the flag flips again.
                if( frame == sprites.frameCount )
                {
                    if( flag != -1 )
                    {
                        flag = -1;
                    }
                    else
                    {
                        flag = 0;
                    }
                }

                break;

            case 2021:
            case 2022:

                // Only variant-1 particles age here, and every particle spawned below is variant
                // 1.
                tick++;

                for( int i = 0; i < particles.size(); i++ )
                {
                    Particle particle = ( Particle )particles.get( i );

                    if( particle.variant == 1 )
                    {

                        particle.age++;

                        if( particle.age >= particle.lifetime )
                        {
                            // The index is stepped back so the position just vacated is checked
                            // again on the next pass.
                            particles.remove( particle );
                            i--;
                        }
                    }
                }

                // Every 12 ticks, six particles are added two ticks apart. Each starts 6 rows
                // higher than the last with a shorter lifetime, from y 4 living 8 updates to y -26
                // living 3. A particle added on tick 12 reaches age 8 on tick 20 and is removed
                // then.
                if( ( tick % 12 ) == 0 )
                {
                    Particle p = new Particle();

                    p.y = 4;
                    p.frame = 0;
                    p.variant = 1;
                    p.lifetime = 8;

                    particles.add( p );
                }
                else if( ( tick % 12 ) == 2 )
                {
                    Particle p = new Particle();

                    p.y = -2;
                    p.frame = 0;
                    p.variant = 1;
                    p.lifetime = 7;

                    particles.add( p );
                }
                else if( ( tick % 12 ) == 4 )
                {
                    Particle p = new Particle();

                    p.y = -8;
                    p.frame = 1;
                    p.variant = 1;
                    p.lifetime = 6;

                    particles.add( p );
                }
                else if( ( tick % 12 ) == 6 )
                {
                    Particle p = new Particle();

                    p.y = -14;
                    p.frame = 2;
                    p.variant = 1;
                    p.lifetime = 5;

                    particles.add( p );
                }
                else if( ( tick % 12 ) == 8 )
                {
                    Particle p = new Particle();

                    p.y = -20;
                    p.frame = 3;
                    p.variant = 1;
                    p.lifetime = 4;

                    particles.add( p );
                }
                else if( ( tick % 12 ) == 10 )
                {
                    Particle p = new Particle();

                    p.y = -26;
                    p.frame = 3;
                    p.variant = 1;
                    p.lifetime = 3;

                    particles.add( p );
                }

                break;
        }

        if( Game.currentTime - startTime > duration )
        {
            expired = true;
        }
    }

    /**
     * Resets a ground particle for types 1010 to 1014 with a random cell and position around the
     * anchor. The variant row comes from the type: 1010 gives 0, 1011 gives 1, 1012 gives 3, 1013
     * gives 2 and 1014 gives 4. vx and vy are left as they were, and any other type leaves variant
     * unchanged.
     */
    private Particle initParticle( Particle particle )
    {

         particle.frame = MathUtil.random( 5 );
         particle.x = MathUtil.randomSigned( 15 );
         particle.y = 10 - MathUtil.random( 40 );

         if( type == 1010 )
         {
            particle.variant = 0;
         }
         else if( type == 1011 )
         {
            particle.variant = 1;
         }
         else if( type == 1012 )
         {
            particle.variant = 3;
         }
         else if( type == 1013 )
         {
            particle.variant = 2;
         }
         else if( type == 1014 )
         {
            particle.variant = 4;
         }

         return particle;
    }
}
