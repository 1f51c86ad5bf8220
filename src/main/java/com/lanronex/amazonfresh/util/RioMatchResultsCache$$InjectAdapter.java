/*
 * Dagger binding that builds RioMatchResultsCache. attach looks up the application-qualified
 * Context, getDependencies reports it to the graph, and get passes it to the constructor, so
 * attach must run before get.
 */
package com.lanronex.amazonfresh.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RioMatchResultsCache$$InjectAdapter extends Binding<RioMatchResultsCache> implements Provider<RioMatchResultsCache> {
    private Binding<Context> context;

    public RioMatchResultsCache$$InjectAdapter() {
        // The true flag marks the binding as singleton, so the graph reuses one instance even
        // though get constructs a new one on each call.
        super("com.lanronex.amazonfresh.util.RioMatchResultsCache", "members/com.lanronex.amazonfresh.util.RioMatchResultsCache", true, RioMatchResultsCache.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        this.context = (Binding<Context>) linker.requestBinding("@com.lanronex.amazonfresh.util.ForApplication()/android.content.Context", RioMatchResultsCache.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.context);
    }

    @Override
    public RioMatchResultsCache get() {
        return new RioMatchResultsCache(this.context.get());
    }
}
