/*
 * Loads stage data from a binary stream in a fixed order: frame records keyed by kind, groups of
 * hitboxes, and a table of shorts. It then builds an Image from the key bytes. Any read error is
 * printed and stops parsing, leaving the fields after that point unset or only partly filled.
 */
package game4;

import game4.com.silvershield.onepiece.Image;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class StageData
{
    public Hashtable entries=new Hashtable();
    public Group[] blocks;
    public short[] indices;
    /**
     * Static and shared by all instances. cinitclone creates it empty.
     */
    public static Hashtable registry;
    public Image decoder;

    static {
        Static.regClass(75);
        cinitclone();
    }

    public static void cinitclone(){
        registry=new Hashtable();
    }

    public StageData(){}

    public StageData(DataInputStream stream,byte[] key)
    {
        this.readData(stream);
        // Built after parsing, even if parsing failed.
        this.decoder=Image.createImage(key);
    }

    private void readData(DataInputStream stream)
    {
        try
        {
            // Read as a signed byte, so a count above 127 comes out negative and no records are
            // read.
            byte count=stream.readByte();
            int i = 0;
            while (i < (int)count)
            {
                FrameData frame = new FrameData(stream.readByte(), stream.readByte(), stream.readByte(), (byte)stream.readByte(), stream.readByte());
                // Keyed by kind as decimal text, so kind 7 is stored under "7". A repeated kind
                // replaces the earlier record.
                this.entries.put(new StringBuffer().append(frame.kind).append("").toString(), frame);
                i++;
            }
            short groupCount=stream.readShort();
            this.blocks=new Group[(int)groupCount];
            for(i=0;i<(int)groupCount;++i){
                int blockCount=(int)stream.readByte();
                this.blocks[i]=new Group();
                this.blocks[i].hitboxes=new Hitbox[blockCount];
                for(int j=0;j<blockCount;++j){
                    this.blocks[i].hitboxes[j]=new Hitbox();
                    this.blocks[i].hitboxes[j].x=stream.readShort();
                    this.blocks[i].hitboxes[j].y=stream.readShort();
                    this.blocks[i].hitboxes[j].kind=(byte)stream.readByte();
                }
            }
            short indexCount=stream.readShort();
            this.indices=new short[indexCount];
            i=0;
            while(i<indexCount){
                this.indices[i]=stream.readShort();
                ++i;
            }
            // Two trailing bytes are read and discarded.
            stream.readByte();
            stream.readByte();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
