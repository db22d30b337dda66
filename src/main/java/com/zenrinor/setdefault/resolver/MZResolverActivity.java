package com.zenrinor.setdefault.resolver;

/**
 * The chooser entry picked on Meizu builds; it opens the HOME chooser as StdResolverActivity does.
 */
public class MZResolverActivity extends StdResolverActivity {
}
