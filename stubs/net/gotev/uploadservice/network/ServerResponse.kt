// Stand-in for net.gotev:uploadservice 4.x: the server's answer to an upload.
package net.gotev.uploadservice.network

/**
 * There are no headers or bodyString here, unlike the library's ServerResponse.
 */
class ServerResponse(val code: Int, val body: ByteArray)
