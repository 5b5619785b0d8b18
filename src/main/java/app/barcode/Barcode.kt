package app.barcode

data class Barcode(val value: String?) {

    // True when the value is missing, blank, or 50 or more characters long once trimmed.
    val isInvalid: Boolean
        get() = value == null || value.trim { it <= ' ' }.isEmpty() || value.trim { it <= ' ' }.length >= 50

    val trimmedValue: String
        get() {
            // Throws IllegalStateException when isInvalid is true: a null value, a blank one, or one
            // of 50 or more characters after trimming.
            check(!isInvalid) { "Trying to use a barcode format that is not valid. Value: $value" }
            // Trimming drops every character up to and including the space, control characters
            // among them.
            return value!!.trim { it <= ' ' }
        }
}
