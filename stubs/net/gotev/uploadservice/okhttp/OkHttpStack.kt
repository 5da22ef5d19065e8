// Stand-in for net.gotev:uploadservice-okhttp 4.x: the OkHttp client that uploads go through.
package net.gotev.uploadservice.okhttp

import okhttp3.OkHttpClient

/**
 * The client must be given here; the library's OkHttpStack makes its own when none is passed.
 */
class OkHttpStack(val client: OkHttpClient)
