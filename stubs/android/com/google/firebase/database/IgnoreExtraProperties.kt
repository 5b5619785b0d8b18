// Stand-in for the unserved Firebase Realtime Database library (com.google.firebase:firebase-database
// is not in the served repositories). It keeps only the members this project calls.
package com.google.firebase.database

/**
 * Marks a class whose unknown database properties are ignored when it is read. Gson, which reads
 * these classes here, ignores unknown properties anyway.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties
