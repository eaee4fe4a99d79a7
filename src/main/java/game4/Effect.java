/*
 * Drives one visual effect whose look is chosen by a numeric type code. The constructor picks
 * sprite sheets, the timing rate and a starting set of particles. update advances the particles or
 * the animation phase once per call, and render draws the result at a position the caller gives.
 * Types 2021 and 2022 split each particle's frame between render and renderOverlay, so the caller
 * can draw something between the two halves. start records App.now and a timeout, and update sets
 * finished once that much time has passed, so start must run before update. Type codes with no
 * case get no sheet and draw nothing.
 */
package game4;

import game4.com.silvershield.onepiece.Canvas;
import game4.com.silvershield.onepiece.EntityList;

public final class Effect
{
    /**
     * Selects the branch taken in the constructor, render, update and initParticle.
     */
    public short type;
    /**
     * Starts at 0. Types 2018 to 2022 set it to -1, and for type 2017 update flips it between -1
     * and 0 each time the animation reaches its blank slot.
     */
    public byte phase;
    /**
     * Compared in update against App.now minus startTime, so it uses the same units as App.now.
     */
    public int timeout;
    /**
     * Extra downward shift for the types that draw one whole frame: 5 for 2017, 10 for 2023, and 0
     * for 1003 and 2018 to 2020.
     */
    public int yOffset;
    private long startTime;
    private Sprite sheet;
    private Sprite altSheet;
    /**
     * Fill color for types 1019 to 1023, with one fixed value per type.
     */
    private int color;
    /**
     * Counts update calls for types 2021 and 2022 only. Its value mod 12 decides when a particle
     * is spawned.
     */
    private int tick;
    public boolean finished=false;
    public boolean hidden=false;
    public short offsetX;
    public short offsetY;
    public short variant;
    /**
     * Divides App.ticks to slow frame changes. The constructor replaces the default 1 with 6, and
     * some types set it lower again.
     */
    private byte rate=1;
    public EntityList pending=new EntityList();
    private EntityList particles=new EntityList();
    /**
     * Frame sequence used only by type 2023. It stays null for every other type.
     */
    private int[] frameOrder;

    public Effect(short type){
        this.type=type;
        this.phase=(byte)0;
        this.rate=(byte)6;
        int i,count=12;
        switch(this.type){
            case 1002:
                this.sheet=new Sprite(110,5,5);
                // With App.lowMemory set, this type builds half as many particles.
                if(App.lowMemory){
                    count=6;
                }
                for(i=0;i<count;++i){
                    Particle p;
                    (p=new Particle(RandomUtil.nextSigned(22),8-RandomUtil.nextInt(18))).frame=RandomUtil.nextInt(this.sheet.frameCount);
                    p.startX=p.x;
                    p.startY=p.y;
                    p.vx=0;
                    p.vy=-RandomUtil.nextRange(2,4);
                    p.life=RandomUtil.nextRange(15,20);
                    this.particles.add(p);
                }
                return;
            case 1003:
                this.sheet=new Sprite(90,26,19);
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                this.sheet=new Sprite(176,3,25,1);
                count=20;
                if(App.lowMemory){
                    count=10;
                }
                for(i=0;i<count;++i){
                    Particle p=new Particle();
                    // initParticle sets the frame, position and variant, but never vy. The -5 set
                    // here therefore lasts through every respawn.
                    this.initParticle(p);
                    p.vy=-5;
                    this.particles.add(p);
                }
                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                if(type==1019){
                    this.color=-7886265;
                }else if(type==1020){
                    this.color=-4816733;
                }else if(type==1021){
                    this.color=-1992897;
                }else if(type==1022){
                    this.color=-9466447;
                }else if(type==1023) {
                    this.color=-4970203;
                }
                // Unlike the other particle types, this count of 20 is not reduced when
                // App.lowMemory is set.
                for(i=0;i<20;++i){
                    Particle p;
                    (p=new Particle()).x=RandomUtil.nextSigned(15);
                    p.y=10-RandomUtil.nextInt(40);
                    p.variant=1+RandomUtil.nextInt(3);
                    p.vy=-4;
                    this.particles.add(p);
                }
                return;
            case 2008:
                this.sheet=new Sprite(105,5,5);
                count=16;
                if(App.lowMemory){
                    count=8;
                }
                for(i=0;i<count;++i){
                    Particle p=new Particle();
                    int slot=i;
                    p.frame=RandomUtil.nextInt(this.sheet.frameCount);
                    // Spaces the particles 8 pixels apart. For slot 0, (0+1)/2=0, so x is -16.
                    // Slots 1 and 2 give -8, slot 3 gives 0, and slot 7 gives (8/2)<<3 = 32, so x
                    // is 16.
                    p.x=-16+((slot%8+1)/2<<3);
                    p.y=0;
                    // Odd slots start 50 pixels higher and move down at 3 per step. Even slots
                    // start at 0 and move up, so the two streams cross.
                    if(slot%2==1){
                        p.y=-50;
                    }
                    p.startX=p.x;
                    p.startY=p.y;
                    p.vx=0;
                    if(slot%2==1){
                        p.vy=3;
                    }else{
                        p.vy=-3;
                    }
                    p.life=20;
                    // The second eight start halfway along: y is -25 and age is half of life (10).
                    // Their cycle therefore runs half a period behind the first eight.
                    if(i>=8){
                        p.y=-25;
                        p.age=p.life/2;
                    }
                    this.particles.add(p);
                }
                return;
            case 2010:
                this.sheet=new Sprite(105,5,5);
                this.altSheet=new Sprite(110,5,5);
                count=16;
                if(App.lowMemory){
                    count=8;
                }
                for(i=0;i<count;++i){
                    Particle p=new Particle();
                    int slot=i;
                    // Here the pairs share an x. Slots 0 and 1 give (0+1)/2=0, so x is -16. Slots
                    // 2 to 5 give -8, and slot 14 gives (7+1)/2=4, so x is 16.
                    p.x=-16+((slot/2+1)/2<<3);
                    p.y=0;
                    // variant records which sheet frame was picked from, so render can choose
                    // sheet or altSheet to match.
                    if(slot%2==1){
                        p.variant=1;
                        p.y=-50;
                        p.frame=RandomUtil.nextInt(this.altSheet.frameCount);
                    }else{
                        p.variant=0;
                        p.frame=RandomUtil.nextInt(this.sheet.frameCount);
                    }
                    p.startX=p.x;
                    p.startY=p.y;
                    p.vx=0;
                    if(slot%2==1){
                        p.vy=5;
                    }else{
                        p.vy=-5;
                    }
                    p.life=10;
                    this.particles.add(p);
                }
                return;
            case 2017:
                this.rate=(byte)2;
                this.yOffset=5;
                this.sheet=new Sprite(180,32,63);
                return;
            case 2018:
            case 2019:
            case 2020:
                // These types, and also 2021 and 2022, start with phase -1.
                this.phase=(byte)-1;
                this.rate=(byte)3;
                this.sheet=new Sprite(203,33,24);
                return;
            case 2021:
                this.sheet=new Sprite(248,40,15);
                this.phase=(byte)-1;
                return;
            case 2022:
                this.sheet=new Sprite(249,42,19);
                this.phase=(byte)-1;
                return;
            case 2023:
                this.sheet=new Sprite(250,57,57);
                this.rate=(byte)4;
                this.frameOrder=new int[]{0,1,2,1};
                this.yOffset=10;
        }
    }

    public final void start(final int timeout){
        this.startTime=App.now;
        this.timeout=timeout;
    }

    public final void render(Canvas canvas,int x,int y){
        switch(this.type){
            case 1002:
            case 2008:
                for(int i=0;i<this.particles.size();++i){
                    Particle p=(Particle)this.particles.get(i);
                    // Adding age to the stored frame moves each particle's frame along with its
                    // age. The modulo keeps the index inside the sheet.
                    this.sheet.drawFrame((p.frame+p.age)%this.sheet.frameCount,x+p.x,y+p.y,0,3,canvas);
                }
                return;
            case 1003:
                this.sheet.drawFrame(App.ticks/this.rate%this.sheet.frameCount,x,y+this.yOffset,0,3,canvas);
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for(int i=0;i<this.particles.size();i++){
                    Particle p=(Particle)this.particles.get(i);
                    // Each variant picks a row of five cells. For example, type 1012 gives variant
                    // 3, so frame 2 draws cell 2+3*5=17.
                    this.sheet.drawCell(p.frame+p.variant*5,x+p.x,y+p.y,0,3,canvas);
                }
                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                canvas.setColor(this.color);
                for(int i=0;i<this.particles.size();i++){
                    Particle p=(Particle)this.particles.get(i);
                    // Each particle is a square whose side equals its variant.
                    canvas.fillRect(x+p.x,y+p.y,p.variant,p.variant);
                }
                return;
            case 2010:
                for(int i=0;i<this.particles.size();i++){
                    Particle p=(Particle)this.particles.get(i);
                    if(p.variant==0){
                        this.sheet.drawFrame((p.frame+p.age)%this.sheet.frameCount,x+p.x,y+p.y,0,3,canvas);
                    }else{
                        this.altSheet.drawFrame((p.frame+p.age)%this.altSheet.frameCount,x+p.x,y+p.y,0,3,canvas);
                    }
                }
                return;
            case 2017:
                // The cycle has frameCount+1 slots, and the extra last slot draws nothing. With a
                // 4-frame sheet and rate 2, ticks 8 and 9 give slot 4, so nothing is drawn.
                if(App.ticks/this.rate%(this.sheet.frameCount+1)<this.sheet.frameCount){
                    this.sheet.drawFrame(App.ticks/this.rate%(this.sheet.frameCount+1),x,y+this.yOffset,0,33,canvas);
                }
                return;
            case 2018:
                // Types 2018, 2020 and 2019 share one 24-tick cycle in thirds: ticks 0 to 7, 8 to
                // 15 and 16 to 23. Each type flips between its own pair of frames (0/1, 2/3, 4/5)
                // every rate ticks.
                if(App.ticks%24<8){
                    this.sheet.drawFrame(App.ticks/this.rate%2,x,y+this.yOffset,0,3,canvas);
                }
                return;
            case 2019:
                if(App.ticks%24>=16){
                    this.sheet.drawFrame(4+App.ticks/this.rate%2,x,y+this.yOffset,0,3,canvas);
                }
                return;
            case 2020:
                if(App.ticks%24>=8&&App.ticks%24<16){
                    this.sheet.drawFrame(2+App.ticks/this.rate%2,x,y+this.yOffset,0,3,canvas);
                }
                return;
            case 2021:
                for(int i=0;i<this.particles.size();i++){
                    Particle p=(Particle)this.particles.get(i);
                    // Each draw is skipped while the sheet image is null.
                    if(this.sheet.getImage()!=null){
                        // Draws only the top 8 rows of the particle's frame. renderOverlay draws
                        // the rows from 8 down. The -7 here lines the top part up just above where
                        // the overlay part starts.
                        canvas.drawRegion(this.sheet.getImage(),0,p.frame*this.sheet.frameHeight,
                            this.sheet.frameWidth,8,0,x+p.x,y+p.y-7+3,33);
                    }
                }
                return;
            case 2022:
                for(int i=0;i<this.particles.size();i++){
                    Particle p=(Particle)this.particles.get(i);
                    if(this.sheet.getImage()!=null){
                        canvas.drawRegion(this.sheet.getImage(),0,p.frame*this.sheet.frameHeight,
                            this.sheet.frameWidth,10,0,x+p.x,y+p.y-9+3,33);
                    }
                }
                return;
            case 2023:
                // With rate 4 and order {0,1,2,1}, ticks 0, 4, 8 and 12 show frames 0, 1, 2 and 1,
                // so the animation swings back and forth.
                int frame=App.ticks/this.rate%this.frameOrder.length;
                this.sheet.drawFrame(this.frameOrder[frame],x,y+this.yOffset,0,33,canvas);
        }
    }

    public final void renderOverlay(Canvas canvas,int x,int y){
        switch(this.type){
            case 2021:
                for(int i=0;i<this.particles.size();i++){
                    Particle p=(Particle)this.particles.get(i);
                    if(this.sheet.getImage()!=null){
                        // Second half of the split: rows 8 to 14 for 2021, and rows 10 to 18 for
                        // 2022 below.
                        canvas.drawRegion(this.sheet.getImage(),0,p.frame*this.sheet.frameHeight+8,
                            this.sheet.frameWidth,7,0,x+p.x,y+p.y+3,33);
                    }
                }
                return;
            case 2022:
                for(int i=0;i<this.particles.size();i++){
                    Particle p=(Particle)this.particles.get(i);
                    if(this.sheet.getImage()!=null){
                        canvas.drawRegion(this.sheet.getImage(),0,p.frame*this.sheet.frameHeight+10,
                            this.sheet.frameWidth,9,0,x+p.x,y+p.y+3,33);
                    }
                }
        }
    }

    public final void update(){
        int index;
        switch(this.type){
            case 1002:
            case 2008:
            case 2010:
                for(index=0;index<this.particles.size();index++){
                    Particle p=(Particle)this.particles.get(index);
                    // When age reaches life, the particle snaps back to its saved start position
                    // and age restarts at 0, so the particles loop for as long as the effect
                    // lives.
                    p.step();
                    if(p.age>=p.life){
                        p.age=0;
                        p.x=p.startX;
                        p.y=p.startY;
                    }
                }
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for(index=0;index<this.particles.size();index++){
                    Particle p=(Particle)this.particles.get(index);
                    p.x+=p.vx;
                    p.y+=p.vy;
                    // Particles that rise to y -90 or above are reused in place by initParticle
                    // rather than replaced.
                    if(p.y<=-90) {
                        this.initParticle(p);
                    }
                }
                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                for(index=0;index<this.particles.size();index++){
                    Particle p=(Particle)this.particles.get(index);
                    p.x+=p.vx;
                    p.y+=p.vy;
                    // Resets the position and square size only. vy stays at -4 from the
                    // constructor.
                    if(p.y<=-70){
                        p.x=RandomUtil.nextSigned(15);
                        p.y=10-RandomUtil.nextInt(40);
                        p.variant=1+RandomUtil.nextInt(3);
                    }
                }
                break;
            case 2021:
            case 2022:
                ++this.tick;
                for(index=0;index<this.particles.size();index++){
                    Particle p=(Particle)this.particles.get(index);
                    // Only particles with variant 1 age and expire. Every particle spawned below
                    // has variant 1.
                    if(p.variant==1){
                        p.age++;
                        if(p.age>=p.life){
                            // Removing a particle shifts the later ones down. --index makes the
                            // next pass read the element that moved into this slot.
                            this.particles.remove(p);
                            --index;
                        }
                    }
                }
                // every other tick of a 12-tick cycle a new particle starts one step higher
                if(this.tick%12==0){
                    Particle p=new Particle();
                    p.y=4; p.frame=0; p.variant=1; p.life=8;
                    this.particles.add(p);
                }
                if(this.tick%12==2){
                    Particle p=new Particle();
                    p.y=-2; p.frame=0; p.variant=1; p.life=7;
                    this.particles.add(p);
                }
                if(this.tick%12==4){
                    Particle p=new Particle();
                    p.y=-8; p.frame=1; p.variant=1; p.life=6;
                    this.particles.add(p);
                }
                if(this.tick%12==6){
                    Particle p=new Particle();
                    p.y=-14; p.frame=2; p.variant=1; p.life=5;
                    this.particles.add(p);
                }
                if(this.tick%12==8){
                    Particle p=new Particle();
                    p.y=-20; p.frame=3; p.variant=1; p.life=4;
                    this.particles.add(p);
                }
                if(this.tick%12==10){
                    Particle p=new Particle();
                    p.y=-26; p.frame=3; p.variant=1; p.life=3;
                    this.particles.add(p);
                }
                break;
            case 2017:
                // The toggle happens while the cycle sits on render's blank slot. That slot can
                // last rate ticks, so phase may flip on each of those ticks.
                if(App.ticks/this.rate%(this.sheet.frameCount+1)==this.sheet.frameCount){
                    if(this.phase!=-1){
                        this.phase=(byte)-1;
                    }else{
                        this.phase=(byte)0;
                    }
                }
        }
        // Uses a strict comparison, so the effect finishes only once more than timeout has passed.
        // Particle and phase updates above still run on that call.
        if(App.now-this.startTime>this.timeout){
            this.finished=true;
        }
    }

    /**
     * Re-randomizes the frame (bound 5) and the position. It then sets the variant from the type:
     * 1010 gives 0, 1011 gives 1, 1012 gives 3, 1013 gives 2 and 1014 gives 4. render multiplies
     * the variant by 5 to pick a row of cells.
     */
    private Particle initParticle(Particle p){
        p.frame=RandomUtil.nextInt(5);
        p.x=RandomUtil.nextSigned(15);
        p.y=10-RandomUtil.nextInt(40);
        if(this.type==1010){
            p.variant=0;
        }else if(this.type==1011){
            p.variant=1;
        }else if(this.type==1012){
            p.variant=3;
        }else if(this.type==1013){
            p.variant=2;
        }else if(this.type==1014){
            p.variant=4;
        }
        return p;
    }
}
