package app.drarorio.posecare.modules.library;

import dagger.Module;

/**
 * Dagger module for the state bindings; the application's graph includes it.
 */
@Module(library = true, complete = false)
public class StateProvider {
}
