/*
 * Hands out the resource manager from the injector context, with ResourceManagerImpl's constructor
 * as the factory.
 */
package de.zalrarix.mpcore.resources.internal;

import de.zalrarix.mpcore.boot.injection.InjectorContext;
import de.zalrarix.mpcore.resources.model.ReadOnlyResourceDatabase;
import de.zalrarix.mpcore.resources.model.ResourceManager;

import org.jetbrains.annotations.NotNull;

public class ResourceService {
	@NotNull
	public static ResourceManager getManagerInstance(final @NotNull InjectorContext context) {
		return context.get(ResourceManager.class, ResourceManagerImpl::new);
	}

	@NotNull
	public static ReadOnlyResourceDatabase getDatabaseInstance(final @NotNull InjectorContext context) {
		// Returns the same manager, seen through its read-only interface.
		return getManagerInstance(context);
	}
}
