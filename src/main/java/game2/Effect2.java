/*
 * Builds and runs one short visual effect whose look is picked by a numeric type code. The
 * constructor chooses sprite sheets, a frame divisor and vertical offset, and for particle types
 * fills the private particle group with seeded particles. update() then moves or recycles those
 * particles per type, while render() and renderOverlay() draw them relative to a point the caller
 * passes in. Several types animate from the shared Game.tick, but the column types 2021 and 2022
 * use the effect's own tick counter. Expiry is time-based: setDuration() records Game.time and a
 * duration, and update() sets expired once more than that duration has passed.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;

public final class Effect2 {

        public short type;
        public byte mode;
        public int frameTime;
        public int offsetY;
        private long lastTime;
        /**
         * sprites2 is created only for type 2010, where it draws the odd-indexed falling
         * particles; other types leave it null.
         */
        private Sprite sprites, sprites2;
        public boolean expired = false;
        public boolean active = false;
        public Group group = new Group();
        private Group particles = new Group();
        public short auxA, auxB, kind;
        /**
         * The constructor overwrites this starting value with 6 before any per-type override.
         */
        private byte frameDivisor = 1;

        private int color;

        public Effect2(short type){

        	this.type = type;
        	this.mode = 0;
        	frameDivisor = 6;

        	// max is the particle count for type 1002 only; easy mode halves it to 6.
        	int max = 12;

        	switch(type){


        	case 2017:
        	{
        		// Divisor 2 advances the sheet one frame every two ticks; offsetY shifts the drawn
        		// frame 5 px down.
        		frameDivisor = 2;
        		offsetY = 5;
        		sprites = new Sprite(180, 32, 63);

        		break;
        	}
             case 1003:
             {
                 sprites = new Sprite(90, 26, 19);
                 break;
             }

             case 1002:
             {
                 sprites = new Sprite(110, 5, 5);
                 if(game2.Game.easy){
                          max = 6;
                 }
                 for(int i = 0; i < max; i++){
                     // Each particle gets a random position and a random starting frame so the
                     // frames are not in step; startX and startY keep the spawn point that
                     // update() returns it to when its age reaches its life.
                     Particle p = new Particle(MathUtil.nextSigned(22), 8 - MathUtil.nextInt(18));
                     p.frame = MathUtil.nextInt(sprites.frameCount);

                     p.startX = p.x;
                     p.startY = p.y;

                     p.vx = 0;
                     p.vy = -MathUtil.nextBetween(2, 4);
                     p.life = MathUtil.nextBetween(15, 20);
                     particles.add(p);
                 }
                 break;
             }

        	case 1010:
        	case 1011:
        	case 1012:
        	case 1013:
        	case 1014:
        	{
         		// All five types share this setup and differ only in the sheet row that
         		// initParticle picks; vy of -5 survives recycling because initParticle never sets
         		// vy.
         		sprites = new Sprite(176, 3, 25, 1);
         		int count = 20;
         		if(game2.Game.easy){
         			count = 10;
         		}
         		for(int i = 0; i < count; i++){
         			Particle p = new Particle();
         			initParticle(p);
         			p.vy = -5;
         			particles.add(p);
         		}
         		break;
        	}

             case 2010:
             {
                 sprites = new Sprite(105, 5, 5);
                 sprites2 = new Sprite(110, 5, 5);
                 int count = 16;
                 if(game2.Game.easy){
                          count = 8;
                 }
                 for(int i = 0; i < count; i++){
                     Particle p = new Particle();
                     // Indices pair up on one column: i/2 gives the pair, and (pair+1)/2 shifted
                     // left 3 gives 8-px steps, so i = 0,1 sit at x -16, i = 2..5 at -8, i = 6..9
                     // at 0, i = 10..13 at 8 and i = 14,15 at 16.
                     p.x = -16 + ((((i/2)+1)/2)<<3);
                     p.y = 0;

                     // Even particles use sprites, start at y 0 and move up; odd ones use
                     // sprites2, start 50 px higher and move down, so each column holds one of
                     // each crossing over a 10-step life.
                     if(i%2 == 1){
                         p.kind = 1;
                         p.y = -50;
                         p.frame = MathUtil.nextInt(sprites2.frameCount);
                     } else {
                         p.kind = 0;
                         p.frame = MathUtil.nextInt(sprites.frameCount);
                     }

                     p.startX = p.x;
                     p.startY = p.y;

                     p.vx = 0;
                     if(i%2 == 1)
                     p.vy = 5;
                     else
                     p.vy = -5;
                     p.life = 10;
                     particles.add(p);
                 }
                 break;
             }

             case 2008:
             {
                 sprites = new Sprite(105, 5, 5);
                 int count = 16;
                 if(game2.Game.easy){
                          count = 8;
                 }
                 for(int i = 0; i < count; i++){
                     Particle p = new Particle();
                     // Using i%8 repeats the same eight columns for both halves: i%8 = 0..7 gives
                     // x -16, -8, -8, 0, 0, 8, 8, 16.
                     p.x = -16 + ((((i%8)+1)/2)<<3);
                     p.y = 0;

                     p.frame = MathUtil.nextInt(sprites.frameCount);
                     if(i%2 == 1){
                         p.y = -50;
                     }

                     p.startX = p.x;
                     p.startY = p.y;

                     p.vx = 0;
                     if(i%2 == 1)
                     p.vy = 3;
                     else
                     p.vy = -3;
                     p.life = 20;
                     // The second set of eight starts at y -25 with age already at half its life
                     // (10 of 20), so it runs half a cycle out of phase with the first; startY was
                     // copied before this, so on reset those particles return to 0 or -50, not
                     // -25.
                     if(i >= 8)
                     {
                         p.y = -25;
                         p.age = p.life/2;
                     }
                     particles.add(p);
                 }
                 break;
             }

             case 1019:
             case 1020:
             case 1021:
             case 1022:
             case 1023:
            {
            	// Each of the five types fixes its own fill colour; these types draw plain
            	// rectangles and use no sprite sheet.
            	if (type == 1019)
            		color = -7886265;
            	else if (type == 1020)
            		color = -4816733;
            	else if (type == 1021)
            		color = -1992897;
            	else if (type == 1022)
            		color = -9466447;
            	else if (type == 1023)
            		color = -4970203;

         		for(int i = 0; i < 20; i++){
         			Particle p = new Particle();
         			p.x = MathUtil.nextSigned(15);
         			p.y = 10 - MathUtil.nextInt(40);
         			// kind doubles as the pixel side of the square that render() fills for this
         			// particle.
         			p.kind = 1 + MathUtil.nextInt(3);
         			p.vy = -4;
         			particles.add(p);
         		}
         		break;
        	}

            case 2021:
            case 2022:
            {
                if(type == 2022)
                    sprites = new Sprite(249, 42, 19);
                else
                    sprites = new Sprite(248, 40, 15);
                // update() reads mode only for type 2017, so this value is not read by the other
                // branches of this class.
                mode = -1;
            }
            break;


            // Types 2018, 2019 and 2020 share one sheet and differ only in which third of a
            // 24-tick cycle render() shows them.
            case 2018:
            {
                mode = -1;
                sprites = new Sprite(203, 33, 24);
                frameDivisor = 3;
            }
            break;

            case 2019:
            {
                mode = -1;
                sprites = new Sprite(203, 33, 24);
                frameDivisor = 3;
            }
            break;

            case 2020:
            {
                mode = -1;
                sprites = new Sprite(203, 33, 24);
                frameDivisor = 3;
            }
            break;

            case 2023:
			{
				frameDivisor = 4;
				sprites = new Sprite(250, 57, 57);
				// The order 0, 1, 2, 1 makes the animation swing back instead of jumping from the
				// last frame to the first.
				frameOrder = new int[] {0, 1, 2, 1};
				offsetY = 10;
			}
        }
    }

    /**
     * Only type 2023 assigns frameOrder, and render() indexes it only for that type.
     */
    private int[] frameOrder;

    /**
     * lastTime and frameTime together define the lifetime checked at the end of update(); calling
     * this again restarts the countdown from the current Game.time.
     */
    public final void setDuration(int duration){
            lastTime = Game.time;
            frameTime = duration;
    }

    public final void render(Canvas g, int x, int y) {
            int i;
             Particle p;

            switch(type){

            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
            {
            	for(int i1 = 0; i1 < particles.size(); i1++){
         			p = (Particle)particles.get(i1);
         			// Sheet cells are laid out in rows of five: p.kind picks the row and p.frame
         			// the column, so kind 3 with frame 2 draws cell 17.
         			sprites.drawCell(p.frame + p.kind*5, x + p.x, y + p.y, 0, 3, g);
         		}
            	break;
            }

            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
           	{
        		g.setColor(color);
    			for(int i1 = 0; i1 < particles.size(); i1++){
         			p = (Particle)particles.get(i1);
         			g.fillRect(x + p.x, y + p.y, p.kind, p.kind);
    			}
    			break;
        	}

            // Types 2021 and 2022 are drawn in two horizontal slices: here the top 8 (10 for 2022)
            // rows of the particle's frame, and in renderOverlay() the remaining 7 (9) rows; the
            // upward shift of 7 (9) here matches the height of that lower slice.
            case 2021:
            {
                for(int i1 = 0; i1 < particles.size(); i1++){
                    p = (Particle) particles.get(i1);
                    if(sprites.getImage() != null)
                        g.drawRegion(sprites.getImage(), 0, p.frame * sprites.frameHeight, sprites.frameWidth, 8, 0, p.x + x, p.y + y - 7 + 3, 33);
                }
            }
            break;

            case 2022:
            {
                for(int i1 = 0; i1 < particles.size(); i1++){
                    p = (Particle) particles.get(i1);
                    if(sprites.getImage() != null)
                        g.drawRegion(sprites.getImage(), 0, p.frame * sprites.frameHeight, sprites.frameWidth, 10, 0, p.x + x, p.y + y - 9 + 3, 33);
                }
            }
            break;

            case 2017:
            {
            	// The modulus is frameCount + 1, which adds one empty step per cycle: with 4
            	// frames, indices run 0..4 and index 4 draws nothing, giving a pause before the
            	// loop repeats.
            	int frameIndex = (int)((Game.tick / frameDivisor) % (sprites.frameCount + 1));

            	if(frameIndex < sprites.frameCount)
            	{
            		sprites.drawFrame(frameIndex, x, y + offsetY, 0, 33, g);
            	}
            	break;
            }

            case 2018:
            {
            	// Types 2018, 2020 and 2019 share a 24-tick cycle and show in ticks 0-7, 8-15 and
            	// 16-23 respectively, each alternating its own two frames (0/1, 2/3, 4/5) every 3
            	// ticks.
            	if(Game.tick % 24 < 8)
                    sprites.drawFrame((int)((Game.tick / frameDivisor) % 2), x, y + offsetY, 0, 3, g);
            	break;
            }

            case 2019:
            {
            	if(Game.tick % 24 >= 16)
                    sprites.drawFrame(4 + (int)((Game.tick / frameDivisor) % 2), x, y + offsetY, 0, 3, g);
            	break;
            }

            case 2020:
            {
            	if(Game.tick % 24 >= 8 &&  Game.tick % 24 < 16)
                    sprites.drawFrame(2 + (int)((Game.tick / frameDivisor) % 2), x, y + offsetY, 0, 3, g);
                break;
            }

            case 1002:
            case 2008:
            {
                for(i = 0; i < particles.size(); i++)
                {
                    p = (Particle) particles.get(i);
                    // Adding age to the random start frame advances each particle's animation as
                    // it lives: start frame 3, age 4 and 5 frames give frame 2.
                    sprites.drawFrame((p.frame + p.age) % sprites.frameCount, x + p.x, y + p.y, 0, 3, g);
                }
                break;
            }
            case 1003:
            {
                sprites.drawFrame((Game.tick / frameDivisor) % sprites.frameCount, x, y + offsetY, 0, 3, g);
                break;
            }

            case 2010:
            {
                for(i = 0; i < particles.size(); i++)
                {
                    p = (Particle)particles.get(i);
                    if(p.kind == 0)
                        sprites.drawFrame((p.frame + p.age) % sprites.frameCount,  x + p.x, y + p.y, 0, 3, g);
                    else
                        sprites2.drawFrame((p.frame + p.age) % sprites2.frameCount, x + p.x, y + p.y, 0, 3, g);
                }
                break;
            }

            case 2023:
			{
				// With divisor 4 each entry shows for 4 ticks, so the four-step sequence repeats
				// every 16 ticks.
				int frame = (Game.tick / this.frameDivisor) % this.frameOrder.length;
				sprites.drawFrame(this.frameOrder[frame], x, y + this.offsetY, 0, 33, g);
                
                break;
			}
            }
    }
    public final void renderOverlay(Canvas canvas, int x, int y){

        switch(type)
        {
            case 2021:
            {
                for(int i = 0; i < particles.size(); i++){
                	Particle p = (Particle)particles.get(i);
                    if(sprites.getImage() != null)
                        canvas.drawRegion(sprites.getImage(), 0, p.frame * sprites.frameHeight + 8, sprites.frameWidth, 7, 0, p.x + x, p.y + y + 3, 33);
                }
                break;
            }

            case 2022:
            {
                for(int i = 0; i < particles.size(); i++){
                	Particle p = (Particle)particles.get(i);
                    if(sprites.getImage() != null)
                        canvas.drawRegion(sprites.getImage(), 0, p.frame * sprites.frameHeight + 10, sprites.frameWidth, 9, 0, p.x + x, p.y + y + 3, 33);
                }
                break;
            }

        }

	}

	/**
	 * Counts update() calls for types 2021 and 2022 only, driving their spawn cycle apart from
	 * Game.tick.
	 */
	private int tick;
	public final void update(){

		switch(type)
		{

		case 2017:
		{
			// Same index formula as render(): when it lands on the empty extra step, mode flips
			// between -1 and 0.
			if((int)((Game.tick / frameDivisor) % (sprites.frameCount + 1)) == sprites.frameCount)
			{
				if(mode != -1){
					mode = -1;
				} else{
					mode = 0;
				}
			}
			break;
		}

		case 1010:
		case 1011:
		case 1012:
		case 1013:
		case 1014:
		{
			for(int i = 0; i < particles.size(); i++){
				Particle p = (Particle)particles.get(i);
				p.x += p.vx;
				p.y += p.vy;
				// A particle that has risen to -90 is re-randomized by initParticle, which resets
				// frame, position and kind but keeps vy, so the stream never runs out.
				if(p.y <= -90){
					initParticle(p);
				}
			}
			break;
		}

		case 1019:
		case 1020:
		case 1021:
		case 1022:
		case 1023:
		{
			for(int i = 0; i < particles.size(); i++){
				Particle p = (Particle)particles.get(i);
				p.x += p.vx;
				p.y += p.vy;
				// Recycling happens at -70 here and re-rolls position and square size in place;
				// going through initParticle would overwrite kind with a sheet row.
				if(p.y <= -70){
					p.x = MathUtil.nextSigned(15);
                    p.y = 10 - MathUtil.nextInt(40);
                    p.kind = 1 + MathUtil.nextInt(3);
				}
			}
			break;
		}

        case 2021:
        case 2022:
        {
            tick++;
            for(int i = 0; i < particles.size(); i++){
            	Particle p = (Particle)particles.get(i);
                // Only kind 1 particles age out; removal shifts later elements down, so i-- keeps
                // the next one from being skipped.
                if(p.kind == 1){
                        p.age++;
                        if(p.age >= p.life){
                                particles.remove(p);
                                i--;
                        }
                }
            }

            // spawn one rising particle every other tick of a 12-tick cycle
            if(tick % 12 == 0)
            {
                // Each later spawn starts 6 px higher with one step less life: y 4, -2, -8, -14,
                // -20, -26 with life 8 down to 3. Nothing moves these particles, so each shows at
                // its slot until it is removed.
                Particle p = new Particle();
                p.y = 4;
                p.frame = 0;
                p.kind = 1;
                p.life = 8;
                particles.add(p);
            }
            else if(tick % 12 == 2)
            {
                Particle p = new Particle();
                p.y = -2;
                p.frame = 0;
                p.kind = 1;
                p.life = 7;
                particles.add(p);
            }
            else if(tick % 12 == 4)
            {
                Particle p = new Particle();
                p.y = -8;
                p.frame = 1;
                p.kind = 1;
                p.life = 6;
                particles.add(p);
            }
            else if(tick % 12 == 6)
            {
                Particle p = new Particle();
                p.y = -14;
                p.frame = 2;
                p.kind = 1;
                p.life = 5;
                particles.add(p);
            }
            else if(tick % 12 == 8)
            {
                Particle p = new Particle();
                p.y = -20;
                p.frame = 3;
                p.kind = 1;
                p.life = 4;
                particles.add(p);
            }
            else if(tick % 12 == 10)
            {
                Particle p = new Particle();
                p.y = -26;
                p.frame = 3;
                p.kind = 1;
                p.life = 3;
                particles.add(p);
            }

        }
        break;

        case 1002:
        case 2008:
            for(int i = 0; i < particles.size(); i++){
            	Particle p = (Particle)particles.get(i);
                p.step();
                // Once age reaches life the particle jumps back to its spawn point with age 0, so
                // it loops the same path.
                if(p.age >= p.life){
                        p.age = 0;
                        p.x = p.startX;
                        p.y = p.startY;
                }
            }
            break;
        case 2010:
        {
            for(int i = 0; i < particles.size(); i++){
            	Particle p = (Particle)particles.get(i);
                p.step();
                if(p.age >= p.life){
                        p.age = 0;
                        p.x = p.startX;
                        p.y = p.startY;
                }
            }
            break;
        }

		}

        // The test is strictly greater: with frameTime 1000 the effect expires only after more
        // than 1000 units of Game.time since setDuration().
        if(Game.time - lastTime > frameTime)
        {

        	expired = true;
        }
	}

	/**
	 * Shared by construction and recycling of types 1010-1014: picks a sheet column, a fresh
	 * position and the row for this type, where 1012 maps to row 3 and 1013 to row 2.
	 */
	private Particle initParticle(Particle p) {
		p.frame = MathUtil.nextInt(5);
    	p.x = MathUtil.nextSigned(15);
    	p.y = 10 - MathUtil.nextInt(40);
    	if(type == 1010)
    	p.kind = 0;
    	else if(type == 1011)
    	p.kind = 1;
    	else if(type == 1012)
    	p.kind = 3;
    	else if(type == 1013)
    	p.kind = 2;
    	else if(type == 1014)
    	p.kind = 4;

        return p;
	}
}
