/*
 * Robolectric tests follow the photo and video vault from the Home buttons to lock.db and back.
 * Vault lists show ImageStore's folders, and the picker lists media folders found through the
 * MediaStore provider registered in setUp. The selection screen hides checked files into the vault
 * or restores them, with LockDatabase recording each hidden file's original path and name. setUp
 * empties the vault root and clears LockDatabase's cached instance, so every test starts with no
 * files and no records. Most tests loop over KINDS, running the same steps once for photos and
 * once for videos; the closing tests call ImageStore directly.
 */
package us.renmeto.applockmaterial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tools.applock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import us.renmeto.applockmaterial.activities.ToolbarFabActivity;
import us.renmeto.applockmaterial.core.ImageStore;
import us.renmeto.applockmaterial.db.LockDatabase;
import us.renmeto.applockmaterial.models.Dimensions;
import us.renmeto.applockmaterial.models.FileMover;
import us.renmeto.applockmaterial.models.Image;

/** Issue 11: the photo and video vault, from the Home buttons to lock.db and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VaultTest {
    /** Per media kind: Home button, vault folder, file extension, vault/picker/selection types. */
    private static final Object[][] KINDS = {
            {R.id.btn_photo_lock, ".Photos", ".jpg", 1, 8, 10},
            {R.id.btn_video_vault, ".Videos", ".mp4", 2, 9, 11}};

    /**
     * External storage root, read in setUp; the tests write source files under it.
     */
    private File ext;

    /** MediaStore's external files table, built on each query from the files under external storage. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to prepare; each query builds its data afresh.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A new in-memory SQLite database per query, with the MediaStore columns the app's
            // queries use.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, media_type INTEGER)");
            // Scanning at query time means files written earlier in the same test show up without
            // further setup.
            scan(db, Environment.getExternalStorageDirectory());
            // Projection, selection, arguments and sort order pass straight to SQLite, so the
            // app's own query is evaluated as written.
            Cursor found = db.query("files", projection, selection, args, null, null, order);
            // Copies the rows into a MatrixCursor so the database can be closed before returning.
            // Every value is read with getString, so numbers come back as text.
            MatrixCursor rows = new MatrixCursor(found.getColumnNames());
            while (found.moveToNext()) {
                Object[] row = new Object[found.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = found.getString(i);
                }
                rows.addRow(row);
            }
            found.close();
            db.close();
            return rows;
        }

        private static void scan(SQLiteDatabase db, File dir) {
            // Recursive walk. Directories whose names start with a dot are not descended into.
            // Only .jpg and .mp4 files become rows.
            for (File f : dir.listFiles()) {
                String name = f.getName();
                if (f.isDirectory() && !name.startsWith(".")) {
                    scan(db, f);
                } else if (name.endsWith(".jpg") || name.endsWith(".mp4")) {
                    ContentValues row = new ContentValues();
                    row.put("_data", f.getPath());
                    // title drops the last extension: "a.jpg" → "a".
                    row.put("title", name.substring(0, name.lastIndexOf('.')));
                    row.put("_display_name", name);
                    // 1 for .jpg and 3 for .mp4, MediaStore's image and video media types.
                    row.put("media_type", name.endsWith(".jpg") ? 1 : 3);
                    db.insert("files", null, row);
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported; the writes below are ignored. Insert returns null, and
            // delete and update report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The external storage root can differ per test, so it is read here rather than once.
        ext = Environment.getExternalStorageDirectory();
        // ImageStore's vault root and the lock.db helper are fixed at class load; empty them per test.
        delete(new File(ImageStore.storageRoot));
        // Clears the private static instance through reflection, so getInstance opens a fresh
        // helper for this test.
        java.lang.reflect.Field instance = LockDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Registers MediaProvider under the "media" authority, which MediaStore URIs use.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Deletes depth-first. listFiles returns null for plain files and missing paths, so those are
     * just deleted, and a missing path is a no-op.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /**
     * Creates missing parent folders and writes the file's own name as its content, so every file
     * is non-empty. A second write to the same name overwrites it.
     */
    private static File write(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        return f;
    }

    /**
     * The vault folder of one kind, built from column 1 of its KINDS row.
     */
    private static File vault(Object[] kind) {
        return new File(ImageStore.storageRoot, (String) kind[1]);
    }

    private static void grant() {
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * path and source_type are added only when a path is given, as for the selection screen. List
     * screens get only their type.
     */
    private static AppCompatActivity open(int type, String path, int sourceType) {
        Intent intent = new Intent(TestSupport.app(), ToolbarFabActivity.class).putExtra("type", type);
        if (path != null) {
            intent.putExtra("path", path).putExtra("source_type", sourceType);
        }
        return settle(TestSupport.startIntent(intent));
    }

    /**
     * Lets the screen's loaders finish, so its grid and empty text are current.
     */
    private static AppCompatActivity settle(Activity activity) {
        TestSupport.finishLoaders((AppCompatActivity) activity);
        return (AppCompatActivity) activity;
    }

    /**
     * Measures and lays out the grid at 1080×1920, so its children are bound before being read.
     */
    private static RecyclerView grid(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The folder grid's cards as "label=count". */
    private static List<String> rows(Activity activity) {
        // Only laid-out children are read; cards beyond the measured height would be missed.
        RecyclerView rv = grid(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.line_one)).getText() + "="
                    + ((TextView) row.findViewById(R.id.line_two)).getText());
        }
        return rows;
    }

    private static String emptyText(Activity activity) {
        TextView empty = activity.findViewById(R.id.empty);
        // Null when the empty-state text is hidden, so assertNull checks that the list has
        // content.
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    /**
     * Clicks the positive button of the latest dialog, which must be a MaterialDialog.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void vaultListFromHomeShowsFoldersWithFilesAndOpensPicker() throws Exception {
        for (Object[] kind : KINDS) {
            // A new main screen for each kind, so the two button clicks don't share a back stack.
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.awaitLoader((AppCompatActivity) main, 10);
            TestSupport.idleAll(1000);
            main.findViewById((Integer) kind[0]).performClick();
            ShadowLooper.idleMainLooper();
            // Only the photo pass meets the permission dialog. The grant persists, so the video
            // pass opens its list at once.
            if (kind == KINDS[0]) {
                // no storage permission yet: the permission dialog comes first, the screen opens once granted
                assertNull(shadowOf(main).peekNextStartedActivity());
                confirm();
                assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
                shadowOf(main).getNextStartedActivity(); // the system's permission request
                grant();
                // Request code 2 with a granted result makes the main screen go on and start the
                // vault list.
                main.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
            }
            Intent next = shadowOf(main).peekNextStartedActivity();
            // The vault list is opened with column 3's type: 1 for photos, 2 for videos.
            assertEquals(kind[3], next.getIntExtra("type", 0));
            AppCompatActivity screen = settle(TestSupport.followStarted(main));
            assertEquals(main.getString(R.string.no_file_found_in_vault, kind == KINDS[0] ? "Images" : "Videos"),
                    emptyText(screen));

            // Two files in Trip and an empty folder. The refresh_folders broadcast makes the list
            // reload, and only Trip appears, with its count of 2.
            write(new File(vault(kind), "Trip"), "a" + kind[2] + ".abcd");
            write(new File(vault(kind), "Trip"), "b" + kind[2] + ".abcd");
            new File(vault(kind), "Empty").mkdirs();
            screen.sendBroadcast(new Intent("refresh_folders"));
            settle(screen);
            assertNull(emptyText(screen));
            assertEquals(3, ((GridLayoutManager) grid(screen).getLayoutManager()).getSpanCount());
            assertEquals(List.of("Trip=2"), rows(screen));

            screen.findViewById(R.id.fab).performClick();
            // The FAB opens the picker with column 4's type: 8 or 9.
            assertEquals(kind[4], shadowOf(screen).getNextStartedActivity().getIntExtra("type", 0));
        }
    }

    @Test
    public void galleryPickerListsMediaFoldersAndOpensFolder() throws Exception {
        grant();
        File camera = new File(ext, "DCIM/Camera");
        write(camera, "a.jpg");
        write(camera, "b.jpg");
        write(camera, "c.mp4");
        write(new File(ext, "Movies"), "d.mp4");
        write(new File(ext, "Movies"), "e.mp4");
        write(new File(ext, "Movies"), "f.mp4");
        // The photo picker sees two jpg files in Camera. The video picker sees one mp4 in Camera
        // and three in Movies. Camera is first in both.
        Object[][] expected = {{"Camera=2"}, {"Camera=1", "Movies=3"}};
        for (int k = 0; k < 2; k++) {
            Object[] kind = KINDS[k];
            AppCompatActivity picker = open((Integer) kind[4], null, 0);
            assertEquals(List.of(expected[k]), rows(picker));
            grid(picker).getChildAt(0).performClick();
            Intent next = shadowOf(picker).peekNextStartedActivity();
            // Clicking Camera opens the selection screen (type 10 or 11) with the Camera path.
            // That screen holds 2 images or 1 video.
            assertEquals(kind[5], next.getIntExtra("type", 0));
            assertEquals(camera.getPath(), next.getStringExtra("path"));
            AppCompatActivity folder = settle(TestSupport.followStarted(picker));
            assertEquals(k == 0 ? 2 : 1, grid(folder).getAdapter().getItemCount());
        }
    }

    @Test
    public void hideMovesCheckedFilesIntoVaultAndRecordsThem() throws Exception {
        grant();
        for (Object[] kind : KINDS) {
            File album = new File(ext, "Album" + kind[1]);
            File a = write(album, "a" + kind[2]);
            File b = write(album, "b" + kind[2]);
            // The vault list is opened first and kept alive, so it can be refreshed after the
            // hide.
            AppCompatActivity vaultList = open((Integer) kind[3], null, 0);
            AppCompatActivity folder = open((Integer) kind[5], album.getPath(), 3);
            folder.findViewById(R.id.img_btn_lock).performClick();
            // Locking with nothing checked only shows the no_app_selected toast.
            assertEquals(folder.getString(R.string.no_app_selected), ShadowToast.getTextOfLatestToast());

            // A click on a cell checks only that cell.
            grid(folder).getChildAt(0).performClick();
            assertTrue(((CheckBox) grid(folder).getChildAt(0).findViewById(R.id.checkBox)).isChecked());
            assertFalse(((CheckBox) grid(folder).getChildAt(1).findViewById(R.id.checkBox)).isChecked());
            // The select button then leads the lock to hide both files.
            folder.findViewById(R.id.img_btn_select).performClick();
            folder.findViewById(R.id.img_btn_lock).performClick();
            confirm();
            // The latest dialog is now the "hiding" progress dialog, which stays up until settle
            // lets the move finish.
            MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(folder.getString(R.string.hiding), progress.getContentView().getText().toString());
            assertTrue(progress.isShowing());
            settle(folder);
            assertFalse(progress.isShowing());

            // Files move into a vault folder named after the source album. Each is renamed to its
            // label plus ".abcd" (a.jpg → a.abcd), and lock.db keeps the original path and name
            // under the new path.
            File dest = new File(vault(kind), album.getName());
            for (File f : new File[]{a, b}) {
                assertFalse(f.exists());
                String label = f.getName().substring(0, f.getName().lastIndexOf('.'));
                File moved = new File(dest, label + ".abcd");
                assertTrue(moved.exists());
                LockDatabase.LockRecord record = LockDatabase.getInstance(folder).findByNewPath(moved.getPath());
                assertEquals(f.getPath(), record.path);
                assertEquals(f.getName(), record.name);
            }
            // Hidden files leave the selection grid empty, and the refreshed vault list shows the
            // album with 2.
            assertEquals(0, grid(folder).getAdapter().getItemCount());
            settle(vaultList);
            assertEquals(List.of(album.getName() + "=2"), rows(vaultList));
        }
    }

    @Test
    public void unhideMovesRecordedFilesBackAndKeepsUnrecorded() throws Exception {
        grant();
        for (Object[] kind : KINDS) {
            File original = new File(ext, "Pictures/p" + kind[2]);
            File hidden = new File(vault(kind), "Pictures/p.abcd");
            hidden.getParentFile().mkdirs();
            // Hides p through FileMover directly, as a file that has a lock.db record.
            assertTrue(new FileMover(write(original.getParentFile(), original.getName()))
                    .moveFile(TestSupport.app(), hidden, "", true));
            // A second vault file with no record. Restore must leave it in place.
            File stray = write(hidden.getParentFile(), "q.abcd");

            AppCompatActivity vaultList = open((Integer) kind[3], null, 0);
            // The vault list's first card is the Pictures folder. Selecting all and locking
            // restores its contents.
            grid(vaultList).getChildAt(0).performClick();
            AppCompatActivity folder = settle(TestSupport.followStarted(vaultList));
            folder.findViewById(R.id.img_btn_select).performClick();
            folder.findViewById(R.id.img_btn_lock).performClick();
            confirm();
            settle(folder);

            // The recorded file is back at its original path and its record is gone. The stray
            // stays, and the toast counts it as one failure out of 2.
            assertTrue(original.exists());
            assertFalse(hidden.exists());
            assertNull(LockDatabase.getInstance(folder).findByNewPath(hidden.getPath()));
            assertTrue(stray.exists());
            assertEquals("1 Files out of 2 Moved Out of Vault Failed, Insufficient Storage Space, Please clean up your Phone Storage",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void listImagesInDirKeepsOnlyFoldersWithFilesUnlessAskedForEmptyOnes() throws Exception {
        File root = new File(ImageStore.photosDir);
        // Null is returned for a null path and for a folder that does not exist.
        assertNull(ImageStore.listImagesInDir(null, false));
        assertNull(ImageStore.listImagesInDir(root.getPath(), false));
        root.mkdirs();
        // An existing but empty folder also gives null, even when empty entries are asked for.
        assertNull(ImageStore.listImagesInDir(root.getPath(), true));
        write(new File(root, "Full"), "x.abcd");
        new File(root, "Empty").mkdirs();
        write(root, "loose.abcd");
        // Without the flag, only folders holding files are listed. With it, the empty folder and
        // the loose file also appear.
        assertEquals(List.of("Full"), labels(ImageStore.listImagesInDir(root.getPath(), false)));
        List<Image> all = ImageStore.listImagesInDir(root.getPath(), true);
        assertEquals(List.of("Empty", "Full", "loose.abcd"), labels(all));
        for (Image image : all) {
            // Only Full, the folder with one file inside, carries flags 1; every other entry has
            // 0.
            assertEquals(image.getLabel().equals("Full") ? 1 : 0, image.getFlags());
        }
    }

    /**
     * Labels are sorted, so the checks don't depend on directory listing order.
     */
    private static List<String> labels(List<Image> images) {
        List<String> labels = new ArrayList<>();
        for (Image image : images) {
            labels.add(image.getLabel());
        }
        java.util.Collections.sort(labels);
        return labels;
    }

    /**
     * A checked Image for the file's path with the given label, as the selection screen would pass
     * it.
     */
    private static Image checked(File f, String label) {
        Image image = new Image(f.getPath());
        image.setLabel(label);
        image.setChecked(true);
        return image;
    }

    @Test
    public void sameNamedFilesOfTwoFoldersKeepOwnRecordsAndRestoreToThem() throws Exception {
        File one = write(new File(ext, "One"), "x.jpg");
        File two = write(new File(ext, "Two"), "x.jpg");
        File hiddenOne = new File(ImageStore.photosDir, "One/x.abcd");
        File hiddenTwo = new File(ImageStore.photosDir, "Two/x.abcd");
        // Two x.jpg files from different folders plus an unchecked entry. Width counts the 2 files
        // moved and height 0 failures, and each record keeps its own original path.
        Dimensions hidden = ImageStore.encryptImagesTo(TestSupport.app(), ImageStore.photosDir,
                List.of(checked(one, "x"), checked(two, "x"), new Image(ext.getPath())), null);
        assertEquals(2, hidden.getWidth());
        assertEquals(0, hidden.getHeight());
        assertTrue(hiddenOne.exists() && hiddenTwo.exists());
        LockDatabase db = LockDatabase.getInstance(TestSupport.app());
        assertEquals(one.getPath(), db.findByNewPath(hiddenOne.getPath()).path);
        assertEquals(two.getPath(), db.findByNewPath(hiddenTwo.getPath()).path);

        File stray = write(hiddenOne.getParentFile(), "y.abcd");
        // Restoring the recorded file and the stray gives width 1 restored and height 1 left in
        // place. Only One's record is removed, and Two's record stays.
        Dimensions restored = ImageStore.decryptImages(TestSupport.app(),
                List.of(checked(hiddenOne, "x.abcd"), checked(stray, "y.abcd")), null);
        assertEquals(1, restored.getWidth());
        assertEquals(1, restored.getHeight());
        assertTrue(one.exists() && stray.exists() && !hiddenOne.exists());
        assertNull(db.findByNewPath(hiddenOne.getPath()));
        assertEquals(two.getPath(), db.findByNewPath(hiddenTwo.getPath()).path);
    }
}
