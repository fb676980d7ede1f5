package g6

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

object m_2 {
    object a {
        /** The uri of the primary storage root. */
        fun d(context: Context): Uri = DocumentsContract.buildRootUri("com.android.externalstorage.documents", "primary")
    }
}
