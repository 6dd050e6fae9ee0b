package build.room;

/**
 * Build-time anchor: javac runs room-compiler (proc:only) on the classes that kotlinc compiled
 * (AppDatabase and what it names); it needs one source file to start, this one.
 */
final class RoomProcessing {
}
