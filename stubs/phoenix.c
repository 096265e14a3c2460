/*
 * Stand-in for the TI-Nspire Player's native library (phoenix.dll on Windows,
 * libphoenix.jnilib on a Mac). The real library serves the document engine,
 * which is itself a stand-in here, so this one holds no code: the build
 * compiles it into phoenix.dll inside win/lib/winlibs.jar, so that the
 * player's System.load of it succeeds.
 */
