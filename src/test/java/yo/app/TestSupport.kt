package yo.app

import android.Manifest
import android.content.ComponentName
import android.content.ContentResolver
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import com.android.externalstorage.ExternalStorageProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import rs.core.task.e0_2

/** Robolectric hands a DocumentsProvider the pre-O query forms: pass them on in the Bundle form. */
@Implements(DocumentsProvider::class)
class ShadowDocumentsProvider {
    @RealObject
    lateinit var realProvider: DocumentsProvider

    @Implementation
    fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
        query(uri, projection, selection, selectionArgs, sortOrder, null)

    @Implementation
    fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?,
              signal: CancellationSignal?): Cursor? =
        realProvider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), signal)
}

/** Installs the storage provider stand-in on [root] as a device has it. */
fun installStorageProvider(root: File) {
    ExternalStorageProvider.root = root
    val info = ProviderInfo().apply {
        authority = "com.android.externalstorage.documents"
        packageName = RuntimeEnvironment.getApplication().packageName
        name = ExternalStorageProvider::class.java.name
        exported = true
        grantUriPermissions = true
        readPermission = Manifest.permission.MANAGE_DOCUMENTS
        writePermission = Manifest.permission.MANAGE_DOCUMENTS
    }
    Robolectric.buildContentProvider(ExternalStorageProvider::class.java).create(info)
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packageManager.addOrUpdateProvider(info)
    packageManager.addIntentFilterForProvider(ComponentName(info.packageName, info.name), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
}

/** Starts the task and waits until it finishes. */
fun <T : e0_2> T.runToEnd(): T {
    val finished = CountDownLatch(1)
    onFinish = { finished.countDown() }
    start()
    assertTrue(finished.await(10, TimeUnit.SECONDS))
    return this
}

/** What the app logs while [block] runs. */
fun logOf(block: () -> Unit): String {
    val out = System.out
    val log = ByteArrayOutputStream()
    System.setOut(PrintStream(log, true))
    try {
        block()
    } finally {
        System.setOut(out)
    }
    return log.toString()
}
