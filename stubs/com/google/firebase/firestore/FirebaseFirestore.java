/*
 * Stand-in for Firebase Firestore, which no registry here serves: VastManager only holds a field
 * of this type, so it has no members.
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {
}
