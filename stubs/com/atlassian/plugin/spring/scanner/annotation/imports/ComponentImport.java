package com.atlassian.plugin.spring.scanner.annotation.imports;

/**
 * Stand-in for the host's marker of a component imported from Confluence.
 */
public @interface ComponentImport {
}
