/*
 * Keeps the sound and vibration settings, three high scores, the highest level reached and a lives
 * count in one record of a record store, copying them to and from static fields of SystemData.
 * load reads the first record the enumeration returns. When the store is empty, it writes defaults
 * and keeps the new record id, which save then overwrites; while no id is known, save adds a
 * record. The record is a UTF tag followed by two booleans, three ints, a short and a byte, so
 * parseState must read in the order serialize writes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class DataStorage
{
    /**
     * 0 means no record is known yet; record store ids start at 1, so a stored id is never 0.
     */
    private int recordId = 0;
    
    public void load()
    {
    	// openStore returns null on failure. The call on it below then throws into the outer
    	// catch, and closeStore's own catch absorbs the failure of closing null.
    	RecordStore rs = openStore();
        try
        {
            RecordEnumeration record = rs.enumerateRecords( null, null, false );
            // Use the first stored record, or create one with default values
            if( record.numRecords() > 0 )
            {
                recordId = record.nextRecordId();
                byte data[] = rs.getRecord( recordId );
                try{ parseState( data ); }
                catch( Exception e ){}
            }
            else
            {
            	// Defaults are written at once, so the store holds a record and save can update it
            	// by id.
            	resetDefaults();
            	try
            	{
            		byte[ ] data = serialize();
            		recordId = rs.addRecord( data, 0, data.length );
            	}
            	catch( Exception e ){}
            }
            closeStore( rs );
        }
        catch( Exception e )
        {
        	closeStore( rs );
        }
    }
    
    private RecordStore openStore()
    {
    	RecordStore rs = null;
    	try
        {
            // Open record store.  Create it if necessary...
    		rs = RecordStore.openRecordStore( "MsPacman" , true );
    	}
    	catch( Exception eee ) {};
    	
    	return rs;
    }
    
    private void closeStore( RecordStore rs )
    {
    	try 
    	{
    		rs.closeRecordStore();
    	}
    	catch( Exception eee ) {};
    }
    
    public void save()
    {
    	RecordStore rs = openStore();
    	try
        {
            byte[ ] data = serialize();
            // With no id from load, save adds a new record instead of replacing one.
            if( recordId == 0 )
                recordId = rs.addRecord( data, 0, data.length );
            else
                rs.setRecord( recordId, data, 0, data.length );
        }
        catch( Exception eee ) {};
        
        closeStore( rs );
    }

    private void parseState( byte[ ] data )
    {
        try
        {
            ByteArrayInputStream b = new ByteArrayInputStream( data );
            DataInputStream in = new DataInputStream( b );
            // The leading tag is read and discarded without being checked.
            in.readUTF();
            // Fields are assigned one at a time, so a short or damaged record leaves every field
            // after the failed read at its old value.
            SystemData.soundOn 		= in.readBoolean();
            SystemData.vibrationOn      = in.readBoolean();
            SystemData.originalHighScore 	= in.readInt();
            SystemData.normalHighScore 	= in.readInt();
            SystemData.easyHighScore 	= in.readInt();
            SystemData.maxLevelReached 	= in.readShort();
            SystemData.lives 		= in.readByte();
        } 
        catch( Exception e ){}
    }
    
    // Writes the stored settings and scores into a record
    private byte[ ] serialize()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( b );
        
        try
        {
            out.writeUTF( "saved_info" );
            
            out.writeBoolean( SystemData.soundOn );
            out.writeBoolean( SystemData.vibrationOn );
            out.writeInt( SystemData.originalHighScore );
            out.writeInt( SystemData.normalHighScore );
            out.writeInt( SystemData.easyHighScore );
            out.writeShort( SystemData.maxLevelReached );
            out.writeByte( SystemData.lives );
            // flush pushes any buffered bytes into the array before it is taken.
            out.flush();
        }
        catch( Exception e ){}
        return b.toByteArray();
    }
    
    /**
     * Values used when no record exists: sound off, vibration on, all scores 1000, start level 1,
     * lives 2.
     */
    private void resetDefaults()
	{
		SystemData.soundOn      = false;
		SystemData.vibrationOn      = true;
        SystemData.originalHighScore    = 1000;
        SystemData.normalHighScore    = 1000;
        SystemData.easyHighScore  	= 1000;
        SystemData.maxLevelReached	= 1;
        SystemData.lives		= 2;
	}
}
