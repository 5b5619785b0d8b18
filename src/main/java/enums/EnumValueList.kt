/*
 * Marks a list of one enum type's values as also a BaseEnumList.
 */
package enums

import markers.BaseEnumList

interface EnumValueList<E : Enum<E>> : List<E>, BaseEnumList
