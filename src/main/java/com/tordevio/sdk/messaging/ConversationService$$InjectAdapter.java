/*
 * Dagger binding that creates ConversationService instances and fills their injected fields. The
 * linker first calls attach, which looks up one binding for each injected field and one for the
 * members of InjectingService. get then builds the service with its no-argument constructor and
 * passes it to injectMembers. That method copies each resolved value into the matching field and
 * then lets the superclass binding inject its own members. attach must run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package com.tordevio.sdk.messaging;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.sdk.messaging.ConversationService}.
 */

public final class ConversationService$$InjectAdapter
	extends Binding<ConversationService>
	implements Provider<ConversationService>, MembersInjector<ConversationService>
{
	private Binding<SessionManager> mSessionManager;
	private Binding<IConfig> mConfig;
	private Binding<EventBus> mEventBus;
	private Binding<DaoSession> mSession;
	private Binding<InjectingService> supertype;


	public ConversationService$$InjectAdapter()
	{
		// The first key lets the service be provided, and the second lets an existing instance
		// have its members injected. false marks the binding as not a singleton, so each get call
		// builds a new service.
		super("com.tordevio.sdk.messaging.ConversationService", "members/com.tordevio.sdk.messaging.ConversationService", false, ConversationService.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", ConversationService.class, getClass().getClassLoader());
		mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationService.class, getClass().getClassLoader());
		mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ConversationService.class, getClass().getClassLoader());
		// The key carries the messaging-session name qualifier, matching the @Named annotation on
		// the field, so only a DaoSession bound under that name satisfies it.
		mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", ConversationService.class, getClass().getClassLoader());
		// This binding is requested by members key, so it injects the fields InjectingService
		// declares; injectMembers runs it after this class's own fields are set.
		supertype = (Binding<InjectingService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", ConversationService.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All five go into the members set and none into the get set, because the constructor
		// takes no arguments and every dependency arrives through field injection.
		injectMembersBindings.add(mSessionManager);
		injectMembersBindings.add(mConfig);
		injectMembersBindings.add(mEventBus);
		injectMembersBindings.add(mSession);
		injectMembersBindings.add(supertype);
	}

	@Override
	public ConversationService get()
	{
		ConversationService result = new ConversationService();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ConversationService object)
	{
		object.mSessionManager = mSessionManager.get();
		object.mConfig = mConfig.get();
		object.mEventBus = mEventBus.get();
		object.mSession = mSession.get();
		supertype.injectMembers(object);
	}

}
