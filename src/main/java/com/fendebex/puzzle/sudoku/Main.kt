/*
 * Turns text files of 81-digit sudoku puzzles into rated, sorted and packed data. main0 solves a
 * slice of out2.txt in parallel, rates each puzzle by its hardest step and appends it to one of
 * five rst2 files by given count and rating. main1 merges the rst1 to rst4 files into the rst0
 * files by the same rules. main2 removes duplicate lines, shuffles and writes the data files.
 * mains and main then pack each line into a 41-byte binary record.
 */
package com.fendebex.puzzle.sudoku

import diuf.sudoku.Grid
import diuf.sudoku.Settings
import diuf.sudoku.solver.Solver
import diuf.sudoku.solver.checks.SolutionHint
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.util.concurrent.Executors
import kotlin.io.path.bufferedReader
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

/**
 * Reads up to 10000 lines from each of data1 to data5 and appends one 41-byte record per line to
 * d.out.
 */
fun mains() {
    val dst = Paths.get("/Users/sample/Downloads/sudoku/d.out")
    for (i in 1..5) {
        val f = Paths.get("/Users/sample/Downloads/sudoku/data$i.txt")
        f.bufferedReader().use { r ->
            r.lineSequence().take(10000).forEach { l ->
                val d = ByteBuffer.allocate(41)
                // Packs cells x and x+1 into one byte, high nibble then low, and XORs it with x.
                // For example, "07" at x=2 gives 7 xor 2 = 5. Each line must have at least 81
                // decimal digits, or digitToInt or indexing throws.
                for (x in 0..79 step 2) {
                    val a = (l[x].digitToInt() shl 4) + l[x + 1].digitToInt()
                    d.put((a xor x).toByte())
                }
                // Cell 80 has no partner, so it takes the 41st byte by itself.
                val c = l[80].digitToInt()
                d.put((c).toByte())
                // CREATE makes the file on the first write. Every run appends again, so running
                // twice duplicates the records.
                Files.write(dst, d.array(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
            }
        }
    }
}

/**
 * Same packing as mains, for top500.txt into top.out.
 */
fun main() {
    val dst = Paths.get("/Users/sample/Downloads/sudoku/top.out")
    val f = Paths.get("/Users/sample/Downloads/sudoku/top500.txt")
    f.bufferedReader().use { r ->
        r.lineSequence().take(10000).forEach { l ->
            val d = ByteBuffer.allocate(41)
            for (x in 0..79 step 2) {
                val a = (l[x].digitToInt() shl 4) + l[x + 1].digitToInt()
                d.put((a xor x).toByte())
            }
            val c = l[80].digitToInt()
            d.put((c).toByte())
            Files.write(dst, d.array(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
        }
    }
}

fun main2() {
    for (i in 1..5) {
        val f0 = Paths.get("/Users/sample/Downloads/sudoku/rst0_$i.txt")
        val f1 = Paths.get("/Users/sample/Downloads/sudoku/data$i.txt")
        // distinct keeps the first copy of each line. The result is then shuffled in memory.
        val lines = f0.bufferedReader().use { r ->
            r.lineSequence().distinct().shuffled().toList()
        }
        // Files.write without options truncates, so the data file is replaced.
        Files.write(f1, lines, Charsets.UTF_8)
    }
}

fun main1() {
    val dstFiles = (1..5).map { Paths.get("/Users/sample/Downloads/sudoku/rst0_$it.txt") }
    for (i in 1..4) {
        for (j in 1..5) {
            val f = Paths.get("/Users/sample/Downloads/sudoku/rst${i}_$j.txt")
            f.bufferedReader().use { r ->
                r.lineSequence().forEach {
                    val cnt = givenCnt(it)
                    // Lines have the form written by writeLine: 81 digits, a space, then the
                    // rating from index 82.
                    val rv = it.substring(82).toFloat()
                    when {
                        // This check comes first, so puzzles with 17 givens go to dstFiles[4] whatever
                        // their rating.
                        cnt == 17 -> Files.write(
                            dstFiles[4],
                            it.lines(),
                            Charsets.UTF_8,
                            StandardOpenOption.APPEND
                        )

                        // For example, rating 2.5 fails rv < 2 and goes to dstFiles[1]. APPEND
                        // without CREATE needs the rst0 files to exist already.
                        rv < 2 -> Files.write(
                            dstFiles[0],
                            it.lines(),
                            Charsets.UTF_8,
                            StandardOpenOption.APPEND
                        )

                        rv < 3 -> Files.write(
                            dstFiles[1],
                            it.lines(),
                            Charsets.UTF_8,
                            StandardOpenOption.APPEND
                        )

                        rv < 4 -> Files.write(
                            dstFiles[2],
                            it.lines(),
                            Charsets.UTF_8,
                            StandardOpenOption.APPEND
                        )

                        else -> Files.write(
                            dstFiles[3],
                            it.lines(),
                            Charsets.UTF_8,
                            StandardOpenOption.APPEND
                        )
                    }
                }
            }
        }
    }
}


fun main0() = runBlocking {
    val s1 = Paths.get("/Users/sample/Downloads/sudoku/rst2_1.txt")
    val s2 = Paths.get("/Users/sample/Downloads/sudoku/rst2_2.txt")
    val s3 = Paths.get("/Users/sample/Downloads/sudoku/rst2_3.txt")
    val s4 = Paths.get("/Users/sample/Downloads/sudoku/rst2_4.txt")
    val s5 = Paths.get("/Users/sample/Downloads/sudoku/rst2_5.txt")

    val f = File("/Users/sample/Downloads/sudoku/out2.txt")
    var counter = 0
    val executors = Executors.newFixedThreadPool(10).asCoroutineDispatcher()
    // Closed at the end, or on an error, so its threads let the process exit.
    executors.use { f.bufferedReader().use { br ->
        br.lineSequence().drop(770000).take(30000).chunked(100).forEach {
            // supervisorScope returns only after every job in the batch ends, and one failure does
            // not cancel the rest.
            supervisorScope {
                it.map {
                    async(executors) {
                        // Jobs that pass 500 ms are cancelled. solve notices this only at its
                        // yield.
                        withTimeout(500) { solve(it) }
                    }
                }
            }.forEach {
                // Catches timeouts and unsolvable puzzles, so those are printed and counted but
                // not written.
                val rst = it.runCatching { await() }
                rst.onSuccess {
                    when {
                        it.second == 17 -> writeLine(s5, it)
                        it.third < 2 -> writeLine(s1, it)
                        it.third < 3 -> writeLine(s2, it)
                        it.third < 4 -> writeLine(s3, it)
                        else -> writeLine(s4, it)
                    }
                }
                counter++
                println("$counter -> $rst")
            }
        }
    } }
}

/**
 * Appends "puzzle rating". The target file must already exist.
 */
private fun writeLine(f: Path, rst: Triple<String, Int, Double>) {
    Files.write(
        f,
        "${rst.first} ${rst.third}".lines(),
        Charsets.UTF_8,
        StandardOpenOption.APPEND
    )
}


suspend fun solve(data: String): Triple<String, Int, Double> {
    val g = Grid()
    // number of given (non-zero) cells
    var givenCnt = 0
    // Digit 0 marks an empty cell. The other digits become givens after fixGivens.
    for (i in 0..80) {
        val c = data[i].digitToInt()
        if (c != 0) {
            givenCnt++
        }
        g.setCellValue(i, c)
    }
    g.fixGivens()
    Settings.getInstance().setRevisedRating(1)
    val s = Solver(g)
    s.rebuildPotentialValues()
    val rst = s.bruteForceSolve()
    // A puzzle without a brute-force solution ends in an exception that the caller's runCatching
    // records.
    if (rst !is SolutionHint) {
        print("无解：$data")
        throw UnsupportedOperationException()
    }
    // This is the only suspension point, so a timeout cancellation can take effect here, before
    // the costly full solve.
    yield()
    val seq = s.solve { false }
    // The steps come easiest first, so the last entry is the hardest step used.
    val diff = seq.entries.last().key.difficulty
    return Triple(data, givenCnt, diff)
}

// Counts the given (non-zero) cells of the puzzle.
fun givenCnt(data: String): Int {
    var givenCnt = 0
    for (i in 0..80) {
        // Any character that is not a digit throws, as in solve.
        val c = data[i].digitToInt()
        if (c != 0) {
            givenCnt++
        }
    }
    return givenCnt
}
