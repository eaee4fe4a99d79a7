/*
 * Holds one stage read from a binary stream, plus a tileset built from separate bytes. The stream
 * is read in order: a byte count of five-byte Segment records keyed by kind, a short count of
 * Frame groups each with a byte count of Tile records (short x, short y, byte type), a short count
 * of short values, and two final bytes. Any exception is printed and stops the read, leaving the
 * later fields as they were.
 */
package game5;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class StageData
{
    public Hashtable entriesByName = new Hashtable();
    public Frame[] groups;
    public short[] values;

    public game5.com.silvershield.onepiece.Sprite tileset;

    public StageData()
    {
    }

    public StageData( DataInputStream stream, byte[] tilesetBytes )
    {
        readData( stream );

        tileset = game5.com.silvershield.onepiece.Sprite.create( tilesetBytes );
    }

    private void readData( DataInputStream stream )
    {
        try
        {
            byte unitTypeCount = stream.readByte();

            // Counts are signed, so a negative byte count reads no records.
            for( int i = 0; i < unitTypeCount; i++ )
            {
                Segment unitType = new Segment( stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte() );
                // Hashtable.put replaces an earlier entry, so a repeated kind keeps only its last
                // record.
                entriesByName.put( "" + unitType.kind, unitType );
            }

            short animationCount = stream.readShort();
            groups = new Frame[ animationCount ];

            for( int i = 0; i < animationCount; i++ )
            {
                byte unitCount = stream.readByte();

                groups[i] = new Frame();
                groups[i].tiles = new Tile[ unitCount ];

                for( int n = 0; n < unitCount; n++ )
                {
                    groups[i].tiles[n] = new Tile();
                    groups[i].tiles[n].x = stream.readShort();
                    groups[i].tiles[n].y = stream.readShort();
                    groups[i].tiles[n].type = stream.readByte();
                }
            }

            short valueCount = stream.readShort();
            values = new short[valueCount];

            for( int i = 0; i < valueCount; i++ )
            {
                values[i] = stream.readShort();
            }

            // two trailing bytes are read and ignored
            stream.readByte();
            stream.readByte();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

	public static Hashtable registry;

	/**
	 * Registers the class and creates an empty registry when the class loads.
	 */
	static
	{
		Static.regClass( 75 );
		initRegistry();
	}

	public static void initRegistry()
	{
		registry = new Hashtable();
	}
}
