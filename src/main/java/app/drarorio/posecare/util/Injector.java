/*
 * Accepts any object so that an implementation can fill in its dependencies.
 */
package app.drarorio.posecare.util;

/**
 * 辅助包装实例的注入， 用于构建时候把自己基类或具体的子类实例注入到其他实例变量中
 */
public interface Injector {
    void inject(Object object);
}
