/*
 * Resolves two bindings in attach: BonusManager and the members binding of the superclass. get and
 * injectMembers then use them, so attach must run before either. injectMembers assigns
 * mBonusManager and then hands the object to the superclass binding to fill inherited fields. get
 * runs that on a freshly constructed activity.
 */
package com.eldanor.mobile;

import com.tordevio.app.InjectingActionBarDrawerActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects {@link BonusActivity} instances.
 */
public final class BonusActivity$$InjectAdapter extends Binding<BonusActivity> implements Provider<BonusActivity>,
    MembersInjector<BonusActivity> {
    private Binding<BonusManager> mBonusManager;
    private Binding<InjectingActionBarDrawerActivity> supertype;

    /**
     * Passes the provide key, the members key, false for a non-singleton binding, and
     * BonusActivity as the requesting class.
     */
    public BonusActivity$$InjectAdapter() {
        super("com.eldanor.mobile.BonusActivity", "members/com.eldanor.mobile.BonusActivity", false, BonusActivity.class);
    }

    /**
     * Used to obtain references to the bindings of the fields used in the BonusActivity, and the
     * superclass of the BonusActivity
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker l) {
        mBonusManager  = (Binding<BonusManager>) l.requestBinding("com.eldanor.mobile.BonusManager", BonusActivity.class, getClass().getClassLoader());
        supertype = (Binding<InjectingActionBarDrawerActivity>) l.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", BonusActivity.class,
            getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings count as members-injection dependencies, not get dependencies, because get
        // builds the activity with its no-argument constructor.
        injectMembersBindings.add(mBonusManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public BonusActivity get() {
        BonusActivity result = new BonusActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BonusActivity object) {
        object.mBonusManager = mBonusManager.get();
        supertype.injectMembers(object);
    }
}
