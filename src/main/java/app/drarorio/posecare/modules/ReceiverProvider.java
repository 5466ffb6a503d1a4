/*
 * Dagger 1 module that lets AlarmReceiver be injected using only the context and utility
 * providers, not the full application graph.
 */
package app.drarorio.posecare.modules;

import app.drarorio.posecare.AlarmReceiver;
import app.drarorio.posecare.modules.library.ContextProvider;
import app.drarorio.posecare.modules.library.UtilProvider;

import dagger.Module;

@Module(
        includes = {
                ContextProvider.class,
                UtilProvider.class,
        },
        injects = {
                AlarmReceiver.class,
        }
)
public class ReceiverProvider {
}
