/* Stand-in for the game's native library (libgame.so): the cocos2d-x game itself is not rebuilt.
   Built empty, so that NuanNuanAndroid's System.loadLibrary("game") finds a library to load. */
