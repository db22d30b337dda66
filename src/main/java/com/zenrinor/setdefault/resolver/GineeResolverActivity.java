package com.zenrinor.setdefault.resolver;

/**
 * The chooser entry picked on Gionee builds; it opens the HOME chooser as StdResolverActivity does.
 */
public class GineeResolverActivity extends StdResolverActivity {
}
