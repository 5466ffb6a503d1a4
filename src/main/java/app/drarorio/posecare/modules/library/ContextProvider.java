/*
 * Dagger module that serves one Context, the application context, for every Context dependency,
 * such as UtilProvider's alarm manager.
 */
package app.drarorio.posecare.modules.library;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application context to the graph.
 */
@Module(library = true)
public class ContextProvider {

    private final Context mApplicationContext;

    public ContextProvider(Context context) {
        // Taking the application context stops the module from holding the activity or service it
        // was built with.
        mApplicationContext = context.getApplicationContext();
    }

    @Provides
    Context provideApplicationContext() {
        return mApplicationContext;
    }
}
