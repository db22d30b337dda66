package com.zenrinor.setdefault.resolver;

/**
 * The chooser entry picked on LG builds; it opens the HOME chooser as StdResolverActivity does.
 */
public class LGResolverActivity extends StdResolverActivity {
}
