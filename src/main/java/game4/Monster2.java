/*
 * Represents a creature of actor type 2. A kind of 1 draws it from parts; a kind of 0 draws it
 * from a vertical strip of animation frames fetched by pose. draw renders the selection mark, the
 * body, marks placed through stepTable and, unless state is 99, the name label built by drawLabel.
 * In state 99 a formatted Collision value is shown instead of the label. update advances movement
 * and, in Collision mode 4, a random bob that also stretches the drawn frame. kill either starts a
 * dying sequence (states 1 and 2) or asks the Controller to remove the entity at once.
 */
package game4;

import game4.com.silvershield.onepiece.Canvas;
import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.Image;

public final class Monster2 extends Actor2
{
    /**
     * 1 draws parts and 0 draws the cached pose picture. Any other value draws no body.
     */
    private byte kind;
    /**
     * Random per-instance offset into the animation cycle, so instances don't animate in step.
     */
    private byte phase;
    /**
     * Source offsets for drawIcon's crop. setPose sets them for poses 36, 18, 30 and 31, and other
     * poses keep whatever was set before.
     */
    private int yOffset=0;
    private int xOffset=0;
    /**
     * 1 shows the selection mark and allows drawIcon. 99 swaps the label for a value readout. 1
     * and 2 make kill start a dying sequence.
     */
    public byte state=0;
    /**
     * Row of stepTable for the current pose, set by updateTableIndex. It keeps its old value when
     * no row matches.
     */
    private int tableIndex;
    /** rows: pose, mark x offset, mark y offset, mark frame group, bob amount */
    public static int[][] stepTable;

    static {
        Static.regClass(74);
        cinitclone();
    }

    public static void cinitclone(){
        // For example, row {36,10,-22,3,1} places pose 36's mark 10 pixels right and 22 up, using
        // cell group 3 and a bob of 1 pixel.
        stepTable=new int[][]{{1,8,-19,0,1},{2,2,-24,1,1},{3,8,-21,1,1},{36,10,-22,3,1},{35,-10,-23,4,1},{34,5,-20,0,1},{33,-1,-22,1,1},{32,-7,-25,1,1},{29,6,-19,3,1},{28,8,-24,4,1},{27,-8,-17,2,0},{22,4,-25,0,1},{21,10,-20,1,1},{20,8,-22,1,1},{19,-8,-12,2,0},{18,8,-20,0,1},{17,0,-10,2,0},{16,8,-24,3,1},{15,-8,-17,2,0},{14,10,-21,4,1},{13,-12,-17,2,0},{12,10,-25,1,1},{11,-2,-23,1,1},{10,-8,-17,2,0},{9,-2,-19,1,1}};
    }

    public Monster2(String text,String spriteName,short entityId,short x,short y,byte facing,byte variant,byte kind)
    {
        this.text=text;
        this.spriteName=spriteName;
        this.entityId=entityId;
        this.x=x;
        this.y=y;
        this.type=(byte)2;
        this.kind=kind;
        this.maxHealth=100;
        this.health=100;
        this.speed=(byte)0;
        this.status=(byte)0;
        App.map.place(x,y,facing,variant);
        this.phase=(byte)RandomUtil.nextInt(7);
        this.labelMode=(byte)5;
        this.bobStep=4;
        // setup runs last, after the map placement and the fields above are set.
        this.setup();
    }

    /**
     * Offsets are not reset here. A pose with no case keeps the offsets of the previous special
     * pose.
     */
    public final void setPose(byte pose,byte frameCount){
        this.pose=pose;
        this.frameCount=frameCount;
        if(this.pose==36){
            yOffset=12;
            return;
        }
        if(this.pose==18){
            yOffset=18;
            return;
        }
        if(this.pose==30){
            xOffset=-8;
            yOffset=3;
            return;
        }
        if(this.pose==31){
            xOffset=-10;
            yOffset=13;
            return;
        }
    }

    public final void draw(Canvas c){
        if(this.state==1) {
            c.drawImage(selectMark,this.x+1,this.y-3-this.bobOffset/10,3);
        }
        if(this.kind==1) {
            this.drawParts(c);
        } else {
            if(this.kind==0){
                Picture picture;
                if((picture=MessageRouter.getPicture(this.pose,MessageRouter.pictureCache,(short)5000)).image!=null){
                    // The frame size is measured once from the first loaded image: height is the
                    // image height divided by frameCount. A frameWidth of 0 means it has not been
                    // measured yet.
                    if(this.frameWidth==0){
                        this.frameHeight=Image.getHeight(picture.image.handle)/this.frameCount;
                        this.frameWidth=Image.getWidth(picture.image.handle);
                    }
                    // The row is (phase + ticks/7) % frameCount times frameHeight. With phase 3,
                    // tick 28 and 4 frames, the row is 3*frameHeight. Adding bobOffset/10 to the
                    // height stretches the visible region.
                    c.drawRegion(picture.image,
                        0,(this.phase+App.ticks/7)%this.frameCount*this.frameHeight,this.frameWidth,this.frameHeight+this.bobOffset/10,
                        0,this.x,this.y,33
                    );
                }
                if(this.state==99){
                    int lift=0;
                    if(Collision.mode==4){
                        lift=3;
                    }
                    Defaults.font.drawString(c,Collision.format(Collision.value)+"",this.x,this.y-22-this.bobOffset/10-lift,2);
                }
                if(this.iconKind>0){
                    if(this.iconKind==1){
                        // The cell is the row's group times 3, plus 0 for iconKind 1 or 1/2
                        // (flipping every 4 ticks) for iconKind 2. The y shift adds the row's bob
                        // amount on every other animation step.
                        Assets.bodyMarks.drawCell(0+stepTable[this.tableIndex][3]*3,this.x+stepTable[this.tableIndex][1],this.y+stepTable[this.tableIndex][2]-3+((this.phase+App.ticks/7)%2)*stepTable[this.tableIndex][4],0,24,c);
                    }
                    if(this.iconKind==2){
                        Assets.bodyMarks.drawCell(1+App.ticks/4%2+stepTable[this.tableIndex][3]*3,this.x+stepTable[this.tableIndex][1],this.y+stepTable[this.tableIndex][2]-3+((this.phase+App.ticks/7)%2)*stepTable[this.tableIndex][4],0,24,c);
                    }
                }
            }
        }
        if(this.state!=99){
            this.drawLabel(c,this.labelMode,0);
        }
    }

    public final void drawLabel(Canvas c,byte mode,int force){
        // Draws nothing while input is blocked. It also draws nothing when this monster is the
        // current target unless force is nonzero, and nothing in state 99.
        if(BattleScreen2.isInputBlocked((byte)0)){
            return;
        }
        if(BattleScreen2.target!=null){
            if(BattleScreen2.target==this){
                if(force==0){
                    return;
                }
            }
        }
        if(this.state==99){
            return;
        }
        int lift=0;
        if(this.status==4){
            lift=5;
        }
        int labelY=this.y-this.labelOffset-this.frameHeight-18+lift;
        // Wide bars are built from two 4-pixel caps and 40-pixel middle tiles. With barWidth 100,
        // (100-8)/40=2, so two full tiles are drawn plus a last tile 92%40=12 wide, centred in the
        // space left.
        if(this.barWidth>51){
            c.drawRegion(Assets.nameBar,0,2,4,13,0,this.x-this.barWidth/2+2,labelY+6,3);
            c.drawRegion(Assets.nameBar,47,2,4,13,0,this.x+this.barWidth/2-2,labelY+6,3);
            int lastSegment=(this.barWidth-8)/40;
            for(int segment=0;segment<=(this.barWidth-8)/40;++segment){
                if(segment==lastSegment){
                    c.drawRegion(Assets.nameBar,4,2,
                        (this.barWidth-8)%40,13,0,
                        this.x-this.barWidth/2+4+20+segment*
                        40-
                        20+
                        (this.barWidth-8)%40/2,
                        labelY+6,3);
                }else{
                    c.drawRegion(Assets.nameBar,4,2,
                        40,13,0,
                        this.x-this.barWidth/2+4+20+segment*
                        40,
                        labelY+6,3);
                }
            }
        }else{
            c.drawRegion(Assets.nameBar,0,2,51,13,0,this.x,labelY+6,3);
        }
        int x=this.x;

        // With shake active, the icons start 10 pixels left. Without a bar icon, x goes back to
        // this.x, undoing that shift.
        if(this.shakeTimer>0){
            x-=10;
        }
        if(this.barIndex>=0){
            this.drawBarIcon(c,x);
            x+=20;
        }else{
            x=this.x;
        }
        if(this.shakeTimer>0){
            // The shake icon blinks: it is drawn for 12 of every 14 ticks.
            if(App.ticks%14<12){
                this.drawShakeIcon(c,x);
            }
        }
        // force 1 passes an extra argument of 7 to drawText.
        if(force==1){
            Assets.drawText(c,this.text,this.x,labelY,2,mode,7);
        }else{
            Assets.drawText(c,this.text,this.x,labelY,2,mode);
        }
        if(this.iconKind>0){
            if(this.iconKind==1){
                Assets.headMarks.drawFrame(0,
                    this.x,
                    this.y-this.frameHeight-50,0,3,c);
            }
            if(this.iconKind==2){
                Assets.headMarks.drawFrame(1+App.ticks/4%2,
                    this.x,
                    this.y-this.frameHeight-50,0,3,c);
            }
        }
        // Status drawing comes last, after the bar, icons and text.
        this.drawStatus(c);
    }

    public final void drawIcon(Canvas c,int x,int y,int anchor){
        // Only selected monsters (state 1) draw an icon.
        if(this.state!=1){
            return;
        }
        if(this.kind==1){
            Actor2.drawSheetIcon(c,this.iconSheet,this.iconX,this.iconY,x,y+38,anchor);
        }else{
            Picture picture;
            if((picture=MessageRouter.getPicture(this.pose,MessageRouter.pictureCache,(short)5000)).image!=null){
                if(this.frameWidth==0){
                    this.frameHeight=Image.getHeight(picture.image.handle)/this.frameCount;
                    this.frameWidth=Image.getWidth(picture.image.handle);
                }
                // Crops at most 18 by 18 pixels, shrinking to the frame size if that is smaller.
                // With frameWidth 40 and xOffset 0, the source x is 20-9=11.
                int iconHeight=18;
                int iconWidth=18;
                if(18>this.frameHeight){
                    iconHeight=this.frameHeight;
                }
                if(18>this.frameWidth){
                    iconWidth=this.frameWidth;
                }
                c.drawRegion(picture.image,
                    this.frameWidth/2-iconWidth/2+this.xOffset,this.yOffset,iconWidth,iconHeight,
                    0,x,y,3);
            }
        }
    }

    /**
     * Roughly one call in 40 picks a new direction at random. The checks below then reverse the
     * step past the limits, so an offset moving in steps of 4 from a multiple of 4 stays between
     * -52 and 4.
     */
    public final void bob(){
        if(RandomUtil.nextInt(40)==0){
            if(RandomUtil.nextInt(2)==0){
                this.bobStep=4;
            }else{
                this.bobStep=-4;
            }
        }
        if(this.bobOffset>0){
            if(this.bobStep>0){
                this.bobStep=-4;
            }
        }else{
            if(this.bobOffset<-50){
                if(this.bobStep<0){
                    this.bobStep=4;
                }
            }
        }
        this.bobOffset+=this.bobStep;
    }

    public final void update(){
        this.tickState();
        this.moveBy(this.moveDelta);
        // Bobbing happens only in Collision mode 4, which is also the mode that lifts the state-99
        // readout.
        if(Collision.mode==4){
            this.bob();
        }
        if(BattleScreen2.target!=null){
            if(BattleScreen2.target==this){
                // While this target shows the state-99 readout, the Controller is refreshed once
                // every 100 ticks.
                if(this.state==99){
                    if(App.ticks%100==0){
                        Controller.getInstance().refresh();
                    }
                }
            }
        }
    }

    public final void kill(){
        // States 1 and 2 go through startDying. Any other state removes the entity from the
        // Controller straight away by entityId.
        if(this.state==2||this.state==1){
            this.startDying();
        }else{
            Controller.getInstance().removeEntity(this.entityId);
        }
    }

    public final MenuItem getOwner(){
        return BattleScreen2.skillButton;
    }
    public final void checkIdle(){
        // When one member or none is left, the monster is killed through onEvent(2) and
        // ChatState.counter is reset.
        if(ChatState.members.size()<=1){
            this.onEvent(2);
            ChatState.counter=0;
            return;
        }
        return;
    }
    public final void onEvent(int state){
        // Only event 2 has an effect, and that effect is kill. Other values are ignored.
        if(state==2){
            this.kill();
            return;
        }
        return;
    }
    public final int getState(){
        return this.state;
    }

    public final void updateTableIndex(){
        // Only iconKind 1 or 2 uses the table, so other kinds skip the search.
        if(this.iconKind==1||this.iconKind==2){
            for(int row=0;row<stepTable.length;++row){
                if(this.pose==stepTable[row][0]){
                    this.tableIndex=row;
                    return;
                }
            }
        }
    }
}
