package com.nornera.android.core.util;

/**
 * Factories that {@link FactoryRegistry} hands out to replace how a class is created.
 */
public final class Factories
{
    private Factories()
    {
    }

    public interface Factory<T>
    {
        T newInstance();
    }

    /**
     * Creates instances of a class through its no-argument constructor.
     */
    public static class EmptyConstructor<T> implements Factory<T>
    {
        private final Class<? extends T> type;

        public EmptyConstructor(Class<? extends T> type)
        {
            this.type = type;
        }

        @Override
        public T newInstance()
        {
            try
            {
                return type.newInstance();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
        }
    }
}
