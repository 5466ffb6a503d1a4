package app.drarorio.posecare;

import app.drarorio.posecare.util.AndroidDrarorioAlarmManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object that can have its members injected.
 * Use this binding when you need to inject members into an object not supplied
 * by Dagger, e.g. an Activity supplied by the Android framework.
 */
public final class AlarmReceiver$$InjectAdapter extends Binding<AlarmReceiver>  {
private Binding<AndroidDrarorioAlarmManager> mDrarorioAlarmManager;

/**
 * The first key serves provision, the "members/" key serves members injection, and false marks it
 * as not a singleton.
 */
public AlarmReceiver$$InjectAdapter() {
super("app.drarorio.posecare.AlarmReceiver", "members/app.drarorio.posecare.AlarmReceiver", false, AlarmReceiver.class);
}

/**
* Used internally to initialize this binding with {@link Linker}.
*/
@Override public void attach(Linker linker) {
// Must run before injectMembers or get(), which read the binding resolved here.
mDrarorioAlarmManager = (Binding<AndroidDrarorioAlarmManager>)linker.requestBinding("app.drarorio.posecare.util.AndroidDrarorioAlarmManager", AlarmReceiver.class, getClass().getClassLoader());
}

/**
* Used internally to enumerate dependencies. Return any bindings that should
* be resolved before this binding.
*/
@Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)  {
// Listed as a members-injection dependency so the linker resolves it before any injection.
injectMembersBindings.add(mDrarorioAlarmManager);
}

/**
* Returns a new instance with its members injected.
*/
@Override public AlarmReceiver get() {
// Built through the no-argument constructor, then filled the same way as a receiver created by the
// system.
AlarmReceiver result = new AlarmReceiver();
injectMembers(result);
return result;
}

/**
* Used internally to inject the member fields.
*/
@Override public void injectMembers(AlarmReceiver object)  {
object.mDrarorioAlarmManager = mDrarorioAlarmManager.get();
}

}
