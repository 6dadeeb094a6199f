// Stand-in for the Play Services downloadable-fonts provider: serves copies of Debian's DejaVu fonts under R.array.family_names.
package com.google.android.gms.fontsprovider;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import com.dorrinor.photoframes.blackandwhitephotoframes.R;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.Robolectric;

public class FontsProviderStandIn extends ContentProvider {

    private static final String[] FILES = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf", "DejaVuSans-Bold.ttf"};

    // Registers package com.google.android.gms (signed with the app's font cert) and its provider.
    public static void install(Context context) {
        String cert = context.getResources().getStringArray(R.array.com_google_android_gms_fonts_certs_dev)[0];
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.google.android.gms.fonts";
        info.packageName = "com.google.android.gms";
        info.name = FontsProviderStandIn.class.getName();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.packageName;
        pkg.providers = new ProviderInfo[] {info};
        pkg.signatures = new Signature[] {new Signature(Base64.decode(cert, Base64.DEFAULT))};
        shadowOf(context.getPackageManager()).installPackage(pkg);
        Robolectric.buildContentProvider(FontsProviderStandIn.class).create(info);
    }

    private String[] names() {
        return getContext().getResources().getStringArray(R.array.family_names);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "file_id", "font_ttc_index",
                "font_variation_settings", "font_weight", "font_italic", "result_code"});
        String[] names = names();
        for (int i = 0; i < names.length; i++) {
            // A row matches only when the selection equals "name=" plus a listed family exactly,
            // and every row reports weight 400, not italic. The Play Services provider also
            // accepts query parameters such as weight, which here give an empty cursor.
            if (("name=" + names[i]).equals(selectionArgs[0])) {
                cursor.addRow(new Object[] {i, i, 0, null, 400, 0, 0});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int i = (int) ContentUris.parseId(uri);
        File file = new File(getContext().getCacheDir(), names()[i] + ".ttf");
        try {
            if (!file.exists()) {
                Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu", FILES[i % FILES.length]), file.toPath());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
