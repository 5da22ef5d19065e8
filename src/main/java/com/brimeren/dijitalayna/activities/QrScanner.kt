/*
 * Reuses the barcode library's scanning screen unchanged, under this app's own activity class.
 */
package com.brimeren.dijitalayna.activities

import com.journeyapps.barcodescanner.CaptureActivity

class QrScanner : CaptureActivity()
