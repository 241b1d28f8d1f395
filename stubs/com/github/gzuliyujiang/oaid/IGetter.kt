// Stand-in for the OAID library's (com.github.gzuliyujiang.oaid) result callback; the library is not on Maven Central.
package com.github.gzuliyujiang.oaid

interface IGetter {
    fun onOAIDGetComplete(id: String?)
    fun onOAIDGetError(error: Exception?)
}
