/*
 * Declares an interface whose implementers supply a no-argument action and an Int result.
 */
package kotlinx.coroutines.scheduling

interface Lbok_2 {

    fun EwLZ()

    fun vyyt(): Int
}
