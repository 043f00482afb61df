/*
 * Maps a device's model, manufacturer and codename to a display name using a fixed table of
 * entries. Each Entry keeps uppercased sets of the values it accepts, and byModel indexes the
 * entries under every model they list. Both public functions uppercase the model to find candidate
 * entries, then test each with Entry.matches. A match needs the manufacturer to match as well, and
 * the codename too when the entry lists any codenames.
 */
package dev.melvoro.androiddeviceinfo

/**
 * Alt device names using ORM-relationship style matching: each entry can match
 * multiple device identifier values (models, manufacturers, codenames) and maps
 * to a single output name.
 */
object AltDeviceNames {

  /**
   * Only models stays public, because byModel needs the raw model list to build its index.
   * Manufacturers and codenames are read only into the sets below.
   */
  private class Entry(
    val models: List<String>,
    manufacturers: List<String>,
    codenames: List<String> = emptyList(),
    val name: String
  ) {
    /**
     * Keys are stored uppercased, and matches uppercases its arguments, so the comparison ignores
     * case. For example, "sdk_gphone_x86" is stored as "SDK_GPHONE_X86". Kotlin's uppercase() does
     * not depend on the device locale.
     */
    private val modelSet: HashSet<String> = models.mapTo(HashSet()) { it.uppercase() }
    private val mfrSet: HashSet<String> = manufacturers.mapTo(HashSet()) { it.uppercase() }
    /**
     * Empty strings are dropped here. A codename list holding only "" therefore acts like no
     * codename list, and the entry matches any codename.
     */
    private val codenameSet: HashSet<String> =
      codenames.filter { it.isNotEmpty() }.mapTo(HashSet()) { it.uppercase() }

    fun matches(model: String, manufacturer: String, codename: String): Boolean {
      if (!modelSet.contains(model.uppercase())) return false
      if (!mfrSet.contains(manufacturer.uppercase())) return false
      // An empty codename set means the entry places no limit on the codename.
      if (codenameSet.isNotEmpty() && !codenameSet.contains(codename.uppercase())) return false
      return true
    }
  }

  /**
   * Entries are matched in this order, so when several entries share a model, the earlier one
   * wins. This property must stay declared above byModel, because object properties are
   * initialized top to bottom.
   */
  private val entries: List<Entry> = listOf(
    Entry(listOf("Meta Quest 3"), listOf("Meta", "oculus"), name = "Meta Quest 3"),
    Entry(listOf("Meta Quest Pro"), listOf("Meta", "oculus"), name = "Meta Quest Pro"),
    Entry(listOf("Meta Quest 2"), listOf("Meta", "oculus"), name = "Meta Quest 2"),
    Entry(listOf("Meta Quest"), listOf("Meta", "oculus"), name = "Meta Quest"),
    Entry(listOf("Z6251"), listOf("ZTE"), listOf("Z6251"), "ZMax 11"),
    Entry(listOf("CPH2195"), listOf("Oppo"), name = "OPPO A54 5G"),
    Entry(listOf("OP595DL1", "CPH2583"), listOf("Oppo"), name = "OnePlus 12"),
    Entry(listOf("sdk_gphone_x86"), listOf("Google"), name = "Android SDK (x86)"),
    Entry(listOf("sdk_gphone_x86_64"), listOf("Google"), name = "Android SDK (x86_64)"),
    Entry(listOf("sdk_gphone_arm64"), listOf("Google"), name = "Android SDK (arm64)"),
    Entry(listOf("sdk_gphone_arm"), listOf("Google"), name = "Android SDK (arm)"),
    Entry(listOf("Pixel 6"), listOf("Google"), name = "Pixel 6"),
    Entry(listOf("moto g power (2021)"), listOf("Motorola"), name = "Moto G Power (2021)"),
    Entry(listOf("XT2163-4"), listOf("Motorola"), name = "Moto G Pure"),
    Entry(listOf("LGLS675", "LS675"), listOf("LG"), listOf("LG M1"), "LG Tribute 5"),
    Entry(listOf("SM-S948U"), listOf("SAMSUNG"), listOf("m3q"), "Galaxy S26 Ultra"),
    Entry(listOf("SM-S928U"), listOf("SAMSUNG"), listOf("e3q"), "Galaxy S24 Ultra"),
    Entry(listOf("SM-S901U"), listOf("SAMSUNG"), listOf("r0q"), "Samsung Galaxy S22"),
    Entry(listOf("SM-A526U"), listOf("SAMSUNG"), name = "Galaxy A52 5G (US)"),
    Entry(listOf("SM-A326U"), listOf("SAMSUNG"), name = "Galaxy A32 5G (US)"),
    Entry(listOf("SM-G998U"), listOf("SAMSUNG"), name = "Galaxy S21 Ultra 5G (US)"),
    Entry(listOf("SM-G998W"), listOf("SAMSUNG"), listOf("p3qcsx"), "Galaxy S21 Ultra 5G (CA)"),
    Entry(listOf("SM-G991U"), listOf("SAMSUNG"), name = "Galaxy S21 5G"),
    Entry(listOf("SM-A125F"), listOf("SAMSUNG"), name = "Galaxy A12"),
    Entry(listOf("SM-T290"), listOf("SAMSUNG"), listOf("gtowifi"), "Galaxy Tab A8"),
    Entry(listOf("SM-G780F"), listOf("SAMSUNG"), name = "Galaxy S20 FE"),
    Entry(listOf("SM-N986U"), listOf("SAMSUNG"), name = "Galaxy Note 20 Ultra 5G"),
    Entry(listOf("SM-N981U"), listOf("SAMSUNG"), name = "Galaxy Note 20 5G"),
    Entry(listOf("A013G"), listOf("SAMSUNG"), name = "Galaxy A01 Core"),
    Entry(listOf("SM-A715F"), listOf("SAMSUNG"), name = "Galaxy A71"),
    Entry(listOf("SM-A515F"), listOf("SAMSUNG"), name = "Galaxy A51"),
    Entry(listOf("SM-G975F"), listOf("SAMSUNG"), name = "Galaxy S10+"),
    Entry(listOf("SM-G973F"), listOf("SAMSUNG"), name = "Galaxy S10"),
    Entry(listOf("SM-G970F"), listOf("SAMSUNG"), name = "Galaxy S10e"),
    Entry(listOf("SM-N960F"), listOf("SAMSUNG"), name = "Galaxy Note 9"),
    Entry(listOf("SM-G965F"), listOf("SAMSUNG"), name = "Galaxy S9+"),
    Entry(listOf("SM-G960F"), listOf("SAMSUNG"), name = "Galaxy S9"),
    Entry(listOf("SM-N950F"), listOf("SAMSUNG"), name = "Galaxy Note 8"),
    Entry(listOf("SM-J730F"), listOf("SAMSUNG"), name = "Galaxy J7 (2017)"),
    Entry(listOf("SM-J530F"), listOf("SAMSUNG"), name = "Galaxy J5 (2017)"),
    Entry(listOf("SM-J330F"), listOf("SAMSUNG"), name = "Galaxy J3 (2017)"),
    Entry(listOf("SM-G955F"), listOf("SAMSUNG"), name = "Galaxy S8+"),
    Entry(listOf("SM-G950F"), listOf("SAMSUNG"), name = "Galaxy S8"),
  )

  // Index by uppercased model for fast lookup
  private val byModel: Map<String, List<Entry>> = buildMap<String, MutableList<Entry>> {
    // This reference is qualified because, inside buildMap, a bare entries would mean the map's
    // own entries property.
    for (entry in this@AltDeviceNames.entries) {
      for (model in entry.models) {
        // An entry that lists several models, such as the OnePlus 12 entry, is added under each of
        // those models.
        getOrPut(model.uppercase()) { mutableListOf() }.add(entry)
      }
    }
  }

  /**
   * Returns the alternate device name for the given device identifiers, or `default`
   * if no match is found.
   *
   * @param model        e.g. "SM-S901U"
   * @param manufacturer e.g. "Samsung"
   * @param codename     e.g. "r0q"
   * @param default      fallback value returned when no entry matches
   */
  fun getAlternateNameOrDefault(model: String, manufacturer: String, codename: String, default: String): String {
    // When no entry lists this model, default is returned without checking the manufacturer or
    // codename.
    val candidates = byModel[model.uppercase()] ?: return default
    // Several candidates can share a model, so matches picks among them. If none match, default is
    // returned.
    return candidates.firstOrNull { it.matches(model, manufacturer, codename) }?.name ?: default
  }

  /**
   * Returns true if an entry matches the given device identifiers (model + manufacturer,
   * and codename if the entry specifies one).
   */
  fun containsIdentifier(model: String, manufacturer: String, codename: String): Boolean {
    val candidates = byModel[model.uppercase()] ?: return false
    // This applies the same test as getAlternateNameOrDefault, but reports only whether some entry
    // matched.
    return candidates.any { it.matches(model, manufacturer, codename) }
  }
}
