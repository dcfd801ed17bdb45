// Stands in for the app runtime.
package com.genexus

class GXSimpleCollection<T> : java.util.Vector<T>()
