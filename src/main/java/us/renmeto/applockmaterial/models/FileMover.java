package us.renmeto.applockmaterial.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.settings.AppPreferences;
import app.settings.StorageUtils;
import us.renmeto.applockmaterial.db.LockDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Moves the file given at construction to a destination, then records or clears that mapping in
 * the lock database.
 */
public class FileMover {
    private File file;

    public FileMover(File source)
    {
        file = source;
    }

    /**
     * destination is the target file. Returns true only when the content reached destination,
     * either by copy or by rename. shouldAdd true stores an old/new row; false removes the row
     * whose new_path is this file's old path.
     */
    public boolean moveFile(Context context,File destination,String externalRoot,boolean shouldAdd)
    {

        AppPreferences preferences = AppPreferences.getInstance(context);
        String sdCardPath = preferences.getExternalSdUri();

        String oldPath = file.getAbsolutePath();
        String oldName = file.getName();
        boolean moved;

        // The granted-tree route is taken only on Lollipop or later, with a stored tree URI, and
        // when the source is not writable or the destination path contains externalRoot. Otherwise a plain
        // rename is used.
        if(StorageUtils.isAtLeastLollipop()&&(!file.canWrite()||destination.getAbsolutePath().contains(externalRoot))&&sdCardPath!=null)
        {
            Uri uri = Uri.parse(sdCardPath);

            // Writable source: the destination is written through a descriptor opened from the
            // granted tree, then the source file is deleted directly.
            if(file.canWrite())
            {
                Log.e("new1","called");
                String treeU = uri.toString();
                String volumeRoot = StorageUtils.getStorageRootForFile(context, destination);

                DocumentFile targetDoc = null;

                if (volumeRoot != null) {
                    String relPath = null;
                    boolean root = false;
                    boolean failed = false;
                    try {
                        // relPath is the canonical destination with the storage root and its
                        // separator removed. For example, root "/storage/X" and
                        // "/storage/X/Pics/a.jpg" give "Pics/a.jpg". A destination equal to the
                        // root uses the tree root itself.
                        String canonicalPath = destination.getCanonicalPath();
                        if (!volumeRoot.equals(canonicalPath)) {
                            root = false;
                            relPath = canonicalPath.substring(volumeRoot.length() + 1);
                        } else
                            root = true;
                    } catch (IOException e) {
                        // An IOException leaves targetDoc null, so the move reports false.
                        failed = true;
                    } catch (Exception e) {
                        // Any other exception falls back to the tree root as the target.
                        relPath = null;
                        root = true;
                    }

                    if (!failed && treeU != null) {
                        try {
                            DocumentFile doc = DocumentFile.fromTreeUri(context, Uri.parse(treeU));
                            if(root){targetDoc = doc;}
                            else
                            {
                                // Walk down the granted tree, creating missing folders and the target document
                                String[] segments = relPath.split("\\/");
                                for (int i = 0; i < segments.length; i++)
                                {
                                    DocumentFile child = doc.findFile(segments[i]);
                                    if(child==null)
                                    {
                                        if(i>=segments.length-1)
                                        {
                                            doc = doc.createFile("image",segments[i]);
                                        }
                                        else{
                                            doc = doc.createDirectory(segments[i]);
                                        }
                                    }
                                    else
                                    {
                                        doc = child;
                                    }
                                }
                                targetDoc = doc;
                            }
                        } catch (Exception e) {
                            targetDoc = null;
                        }
                    }
                }
                if(targetDoc!=null) {
                    try {
                        ParcelFileDescriptor pfd = context.getContentResolver().
                                openFileDescriptor(targetDoc.getUri(), "w");

                        if (pfd != null) {

                            FileInputStream fis = new FileInputStream(file);
                            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                            try {
                                fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());
                            } finally {
                                fis.close();
                                fos.close();
                                pfd.close();
                            }

                            Log.e("new", "app saved as " + file.getName());
                            // Reached only after the copy and all three closes finished without an
                            // IOException; the closes also run when the copy fails.
                            file.delete();
                            moved = true;

                        } else {
                            moved = false;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        moved = false;
                    }
                }else{moved=false;}
            }
            else {
                // Source not writable: bytes are copied to destination with plain streams, and the source is
                // located in the granted tree.
                Log.e("new","called");
                String treeU = uri.toString();
                String volumeRoot = StorageUtils.getStorageRootForFile(context, file);
                DocumentFile sourceDoc = null;

                if (volumeRoot != null) {
                    try {
                        String canonicalPath = file.getCanonicalPath();
                        // If the canonical path does not contain the root, sourceDoc stays null and
                        // nothing is copied.
                        if (canonicalPath.contains(volumeRoot)) {
                            String relPath = canonicalPath.substring(volumeRoot.length() + 1);
                            if (treeU != null) {
                                // Locate the source document in the granted tree so it can be removed after copying
                                DocumentFile doc = DocumentFile.fromTreeUri(context, Uri.parse(treeU));
                                String[] segments = relPath.split("\\/");
                                for (int i = 0; i < segments.length; i++) {
                                    doc = doc.findFile(segments[i]);
                                    // Stops at the first missing segment, so sourceDoc ends null and the
                                    // move fails before any copy.
                                    if (doc == null) {
                                        break;
                                    }
                                }
                                sourceDoc = doc;
                            }
                        }
                    } catch (IOException e) {
                    }
                }

                if(sourceDoc==null){moved = false;
                Log.e("new","null source");}
                else {

                    try {
                        FileInputStream fis = new FileInputStream(file);
                        FileOutputStream fos = new FileOutputStream(destination);
                        // Sources of Integer.MAX_VALUE bytes or more are copied in 4096-byte
                        // chunks. Smaller ones use one channel transfer.
                        try {
                            if (fis.getChannel().size() >= Integer.MAX_VALUE) {
                                int len = 0;
                                byte[] buffer = new byte[4096];
                                while ((len = fis.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }
                            } else {
                                fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());
                            }
                        } finally {
                            fis.close();
                            fos.close();
                        }
                        Log.e("new", "app saved as " + destination.getName());
                        // Runs only after the copy and both closes succeeded.
                        sourceDoc.delete();
                        moved = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        moved = false;
                    }
                }
            }
        }
        else
        {
             // File.renameTo reports failure by returning false rather than throwing.
             moved = file.renameTo(destination);
            Log.e("old",oldPath+" "+oldName+" "+moved);
        }
        if(moved)
        {
            // Database bookkeeping happens only after a successful move. Errors here are logged
            // and do not change the returned value.
            if (shouldAdd) {
                SQLiteOpenHelper helper = LockDatabase.getInstance(context);
                String newPath = destination.getAbsolutePath();
                String newName = destination.getName();
                try {
                    SQLiteDatabase database = helper.getWritableDatabase();
                    ContentValues values = new ContentValues(4);
                    database.beginTransaction();
                    try {
                        values.put("old_path", oldPath);
                        values.put("new_path", newPath);
                        values.put("old_name", oldName);
                        values.put("new_name", newName);
                        // Deleting any row with the same new_path before inserting keeps at most
                        // one row per vault file (same-named files of other folders keep theirs).
                        // Both steps run in one transaction, which is ended even when one throws.
                        database.delete(" lock", "new_path = ?", new String[]{String.valueOf(newPath)});
                        database.insert(" lock", null, values);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
        {
            // Not added: the row that recorded this file's old path as a destination is removed.
            SQLiteOpenHelper helper = LockDatabase.getInstance(context);
            try {
                helper.getReadableDatabase()
                        .delete(" lock", "new_path = ?", new String[]{String.valueOf(oldPath)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
        return moved;
    }
}
