/*
 * Loads the packed sound resource once, cuts it into one MIDI clip per entry of soundTable and
 * keeps a Player for each, so that playSound(index) starts a clip by its table position. The
 * resource begins with a table of little-endian ints, and the int at byte 4*(i+1) is where clip i
 * begins. Each clip ends where the next one begins or, for the last clip, at the end of the bytes
 * read. Sound and vibration calls check the SystemData flags, and the setters save them through
 * SystemData.dataStorage.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * An object of this class represents a sound engine.
 * The engine provides functionalities for the support of sound and vibration effects.
 */
public class SoundEngine {

    /** Sound data. */
    private byte[] soundData;

    /** Sound data length. */
    private int soundDataLength;

    /** Sound table */
    private static String[][] soundTable = {
            {
            "pacBonus", "audio/midi"}
            ,{
            "pacCB1", "audio/midi"}
            ,{
            "pacCB2", "audio/midi"}
            ,{
            "pacCB3", "audio/midi"}
            ,{
            "pacDie", "audio/midi"}
            ,{
            "pacEatFruit", "audio/midi"}
            ,{
            "pacEatGhost", "audio/midi"}
            ,{
            "pacStartGame", "audio/midi"}
            };

    /** Sound statistics. */
    private int[][] soundStats = {
            {0,0,0,0,0}
            ,{0,0,0,0,0}
            ,{0,0,0,0,0}
            ,{0,0,0,0,0}
            ,{0,0,0,0,0}
            ,{0,0,0,0,0}
            ,{0,0,0,0,0}
            ,{0,0,0,0,0}
            };

    /** Sound count. */
    private static final byte soundCount = (byte) soundTable.length;

    /** Current sound. */
    private int currentSound = -1;

    /** Players. */
    private Player[] players = new Player[soundCount];

    /** Player state. */
    private String playerState = "stopped";

    /**
     * Must run after loadSoundData, since the offsets come from soundData; a clip whose slice or
     * player creation throws is left null in players.
     */
    public SoundEngine() {
        // load sound data from file
        loadSoundData();
        String type = "";
        int offset = 0;
        int next = 0;

        // -- initialize sounds
        int length = 0;
        for (byte ia = 0; ia < soundCount; ia++) {
            next = ia + 1;

            // The offset entry for clip ia sits one int past the start, at byte (ia+1)*4; for
            // example, clip 0 reads bytes 4..7 and clip 7 reads bytes 32..35.
            offset = readInt(soundData, next << 2);
            // Only the last clip (ia = soundCount - 1, here 7) has no following offset, so it runs
            // to soundDataLength; every other clip ends at the next entry, so clip 0 ends at the
            // int in bytes 8..11.
            if (next > soundCount - 1) {
                length = soundDataLength - offset;
            } else {
                length = readInt(soundData, (next + 1) << 2) - offset;
            }
            type = "audio/midi";
            try {

                byte[] d = new byte[length];
                System.arraycopy(soundData, offset, d, 0, length);
                ByteArrayInputStream is = new ByteArrayInputStream(d);

                players[ia] = Manager.createPlayer(is,type);
            } catch (Exception e) {
            } catch(Error err) {
            }
        }

        currentSound = -1;
    }

    /**
     * Little-endian: data[offset] is the low byte and data[offset+3] the high byte.
     */
    private int readInt(byte[] data, int offset) {
        return 0
            | (data[offset+3] & 0xFF) << 24
            | (data[offset+2] & 0xFF) << 16
            | (data[offset+1] & 0xFF) << 8
            | (data[offset  ] & 0xFF);
    }

    /**
     * Load sound data.
     */
    private final void loadSoundData() {
    	try {
    		soundDataLength = 0;
    		// Reads until the file ends or this 30000-byte buffer is full, since one read call may
    		// return only part of the file; soundDataLength records the bytes read.
    		soundData = new byte[30000];
    		int lot = 0;
            int total = 0;

            //Read file
    		InputStream is = getClass().getResourceAsStream("/sounds.dat");

    		while ((lot = is.read(soundData, total, soundData.length - total)) > 0) {
    			total += lot;
    		}
    		soundDataLength = total;

            is.close();

    	} catch (Exception e) {
    	} catch(Error err) {
    	}
    }

    public void playSound(int num) {
        if(!SystemData.soundOn) return;

        // Stops the clip started last before starting the new one, so two clips started here do
        // not play at once.
        stopSound();
        try {

            if (!"started".equals(playerState)) {

                players[num].start();
                currentSound = num;

            }

        } catch (Exception e) {

        } catch(Error err) {
        }

    }
    public void vibrate(){
        if(!SystemData.vibrationOn) return;

        if(SystemData.vibrationOn) {
            Display.getDisplay(SystemData.midlet).vibrate(500);
        }
    }

    public void setSoundEnabled(boolean enabled) {
        if (!enabled) {
            stopSound();
        }
        SystemData.soundOn = enabled;
        // Saves the new flag at once; turning sound off first stops the current clip.
        SystemData.dataStorage.save();
    }

    public void setVibrationEnabled(boolean enabled) {
        SystemData.vibrationOn = enabled;
        SystemData.dataStorage.save();
    }

    public void stopSound() {
        // currentSound stays -1 until a clip starts and is not reset after stopping, so a later
        // call stops that same clip again.
        if(currentSound != -1) {
            try {
                players[currentSound].stop();
            } catch (Exception e) {
            }
        }
    }
    public void stopVibration() {
        if(SystemData.vibrationOn) {
            // A duration of 0 ends any vibration in progress.
            Display.getDisplay(SystemData.midlet).vibrate(0);
        }
    }



}
