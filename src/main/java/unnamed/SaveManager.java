/*
 * Saves Game's settings and progress as one record in an RMS record store, and load reads them
 * back field by field in the same order. Both methods share the static store and end in
 * closeStore, so the store is closed even after an error. Exceptions are swallowed. On load,
 * fields read before a failure keep their new values and later ones keep their old values, and a
 * missing store leaves every field unchanged.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {

    /**
     * Holds the store only while a load or save is open; closeStore and the success paths set it
     * back to null.
     */
    public static RecordStore store = null;
    public static String storeName = "FL_RMP_OPT";

    public static void load() {
        try {
            // This probe opens and closes the store without creating it; a missing store throws
            // here and the exception is ignored.
            store = RecordStore.openRecordStore(storeName, false);
            store.closeRecordStore();
        } catch (final RecordStoreException ignored) { }
        
        try {
            store = RecordStore.openRecordStore(storeName, false);
            // save leaves exactly one record in a freshly created store, so the newest record has
            // the id before getNextRecordID(), which is 1 when the next id is 2.
            final byte[] data = store.getRecord(store.getNextRecordID() - 1);
            final ByteArrayInputStream input = new ByteArrayInputStream(data);
            final DataInputStream dataInput = new DataInputStream(input);

            // The read order must match save's write order exactly, since the record has no field
            // tags or lengths.
            Game.sfxOn = dataInput.readBoolean();
            Game.musicOn = dataInput.readBoolean();
            Game.hintsEnabled = dataInput.readBoolean();
            Game.tutorialDone = dataInput.readBoolean();
            Game.showFps = dataInput.readBoolean();
            Game.hardMode = dataInput.readBoolean();
            Game.highScore = dataInput.readInt();
            Game.unlocked = dataInput.readBoolean();
            Game.difficulty = dataInput.readByte();
            Game.cameraMode = dataInput.readByte();
            Game.controlsInverted = dataInput.readBoolean();
            Game.vibrationOn = dataInput.readBoolean();
            Game.muted = dataInput.readBoolean();
            Game.assist = dataInput.readBoolean();
            Game.playerName = dataInput.readUTF();
            Game.pauseMusicOn = dataInput.readBoolean();

            // Game.starred must have at least three entries.
            for (int i = 0; i < 3; i++)
                Game.starred[i] = dataInput.readBoolean();

            readState(dataInput);
            dataInput.close();
            input.close();
            store.closeRecordStore();
            // Setting store to null after closing it stops closeStore in the finally block from
            // closing it a second time.
            store = null;
        } catch (final RecordStoreException ignored) { }
          catch (final IOException ignored) { }
          finally { closeStore(); }
    }

    public static void save() {
        ByteArrayOutputStream output = null;
        DataOutputStream dataOutput = null;

        try {
            // The whole record is built in memory first; ByteArrayOutputStream keeps its bytes
            // after close, so toByteArray still works below.
            output = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(output);

            dataOutput.writeBoolean(Game.sfxOn);
            dataOutput.writeBoolean(Game.musicOn);
            dataOutput.writeBoolean(Game.hintsEnabled);
            dataOutput.writeBoolean(Game.tutorialDone);
            dataOutput.writeBoolean(Game.showFps);
            dataOutput.writeBoolean(Game.hardMode);
            dataOutput.writeInt(Game.highScore);
            dataOutput.writeBoolean(Game.unlocked);
            dataOutput.writeByte(Game.difficulty);
            dataOutput.writeByte(Game.cameraMode);
            dataOutput.writeBoolean(Game.controlsInverted);
            dataOutput.writeBoolean(Game.vibrationOn);
            dataOutput.writeBoolean(Game.muted);
            dataOutput.writeBoolean(Game.assist);
            dataOutput.writeUTF(Game.playerName);
            dataOutput.writeBoolean(Game.pauseMusicOn);
            
            for (int i = 0; i < 3; i++)
                dataOutput.writeBoolean(Game.starred[i]);

            writeState(dataOutput);
            dataOutput.close();
            output.close();

            // the old save goes only once the new one is serialized in full
            try {
                // Deleting and recreating the store keeps a single record in it; if nothing exists
                // to delete, the exception is ignored.
                RecordStore.deleteRecordStore(storeName);
            } catch (final RecordStoreException ignored) { }

            store = RecordStore.openRecordStore(storeName, true);
            store.addRecord(output.toByteArray(), 0, output.toByteArray().length);
            store.closeRecordStore();
            store = null;
        } catch (final IOException ignored) { }
          catch (final RecordStoreException ignored) { }
          finally { closeStore(); }
    }

    /**
     * Used from finally blocks, so it must tolerate a null store and a failing close.
     */
    private static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (final RecordStoreException ignored) { }
            store = null;
        }
    }

    /**
     * Writes progress in this order: a 3×3 int grid, then three rows of int, UTF string and long,
     * then a total long, the trackRecords grid, profiles, bestLaps, lastLaps, and three UTF and
     * float pairs. No array lengths are stored, so readState relies on the arrays having the same
     * shapes when it reads.
     */
    private static void writeState(final DataOutputStream output) throws IOException {
        int row;
        int col;
        int i;

        for (row = 0; row < 3; ++row)
            for (col = 0; col < 3; ++col)
                output.writeInt(Game.carSetups[row][col]);

        for (row = 0; row < 3; ++row) {
            output.writeInt(Game.bestPositions[row]);
            output.writeUTF(Game.playerNames[row]);
            output.writeLong(Game.bestLapTimes[row]);
        }

        output.writeLong(Game.totalTime);

        // The loop bounds come from the arrays' current lengths, so resizing trackRecords,
        // profiles, bestLaps or lastLaps changes the layout and leaves older saves out of step.
        for (row = 0; row < Game.trackRecords.length; ++row)
            for (col = 0; col < Game.trackRecords[row].length; ++col)
                output.writeInt(Game.trackRecords[row][col]);

        for (row = 0; row < Game.profiles.length; ++row)
            Game.profiles[row].write(output);

        for (row = 0; row < Game.bestLaps.length; ++row)
            for (col = 0; col < Game.bestLaps[row].length; ++col)
                Game.bestLaps[row][col].write(output);

        for (row = 0; row < Game.lastLaps.length; ++row)
            for (col = 0; col < Game.lastLaps[row].length; ++col)
                Game.lastLaps[row][col].write(output);

        for (i = 0; i < 3; ++i) {
            output.writeUTF(Game.driverNames[i]);
            output.writeFloat(Game.speeds[i]);
        }
    }

    /**
     * Reads back the exact layout of writeState. Every element of profiles, bestLaps and lastLaps
     * must already exist, because read is called on each one in place.
     */
    private static void readState(final DataInputStream input) throws IOException {
        int k;
        int j;
        int i;

        for (k = 0; k < 3; ++k)
            for (j = 0; j < 3; ++j)
                Game.carSetups[k][j] = input.readInt();

        for (k = 0; k < 3; ++k) {
            Game.bestPositions[k] = input.readInt();
            Game.playerNames[k] = input.readUTF();
            Game.bestLapTimes[k] = input.readLong();
        }

        Game.totalTime = input.readLong();

        for (k = 0; k < Game.trackRecords.length; ++k)
            for (j = 0; j < Game.trackRecords[k].length; ++j)
                Game.trackRecords[k][j] = input.readInt();

        for (k = 0; k < Game.profiles.length; ++k)
            Game.profiles[k].read(input);

        for (k = 0; k < Game.bestLaps.length; ++k)
            for (j = 0; j < Game.bestLaps[k].length; ++j)
                Game.bestLaps[k][j].read(input);

        for (k = 0; k < Game.lastLaps.length; ++k)
            for (j = 0; j < Game.lastLaps[k].length; ++j)
                Game.lastLaps[k][j].read(input);

        for (i = 0; i < 3; ++i) {
            Game.driverNames[i] = input.readUTF();
            Game.speeds[i] = input.readFloat();
        }
    }
}
