@file:JvmName("BloxorzKt")

package com.fendebex.puzzle.bloxorz

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

// Prints every level stored in the assets data file.
fun main() {
    val bloxorz: Bloxorz = Bloxorz()
    // The path is relative, so this must run from the project root.
    val path: Path = Paths.get("./src/main/assets/bloxorz.out")
    val data: ByteArray = Files.readAllBytes(path)
    // Levels are numbered from 0, the same 33 as configGame.
    for( i: Int in 0..32) {
        val bloxorzBean:Bean = bloxorz.getNewBean(i, data)
        bloxorzBean.print()
    }
}
