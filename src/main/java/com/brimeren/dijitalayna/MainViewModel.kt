/*
 * Declares an empty ViewModel with no state or behaviour of its own.
 */
package com.brimeren.dijitalayna

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
}
