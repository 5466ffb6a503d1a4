/*
 * Dagger 1 module for the application graph. It pulls in six provider modules (utilities,
 * accounts, network, state, persistence and the injector) so that WRApplication can be injected
 * with whatever they provide.
 */
package app.drarorio.posecare.modules;

import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.modules.library.AccountsProvider;
import app.drarorio.posecare.modules.library.InjectorModule;
import app.drarorio.posecare.modules.library.NetworkProvider;
import app.drarorio.posecare.modules.library.PersistenceProvider;
import app.drarorio.posecare.modules.library.StateProvider;
import app.drarorio.posecare.modules.library.UtilProvider;

import dagger.Module;

/**
 * The injects list is what lets Dagger 1 check and inject WRApplication; a class not listed here
 * cannot be member-injected from this graph.
 */
@Module(
        includes = {
                UtilProvider.class,
                AccountsProvider.class,
                NetworkProvider.class,
                StateProvider.class,
                PersistenceProvider.class,
                InjectorModule.class,
        },
        injects = {
                WRApplication.class,
        }
)
public class ApplicationModule {
}
