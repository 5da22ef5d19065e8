// Stand-in for droidninja's FilePicker (not served): a kind of document, by extension.
package droidninja.filepicker.models

class FileType(val title: String, val extensions: Array<String>, val drawable: Int)
