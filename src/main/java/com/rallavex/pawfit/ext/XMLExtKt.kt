package com.rallavex.pawfit.ext

import org.xmlpull.v1.XmlSerializer

/**
 * XMLSerializer 中的扩展函数.
 *
 * 用于写入 XML 节点.
 *
 * 例如：`<tagName prop1="value1"> text </tagName>`
 *
 * ***示例***
 *
 * 写入一个包含值 "2", 属性为 n="v" 的节点
 *
 * ```
 * xmlSerializer.writeElement("tagName", mapOf("n" to "v"), "2")
 * ```
 *
 * 写入一个包含子节点的节点
 *
 * ```
 * xmlSerializer.writeElement("tagName") {
 *     writeElement("childName")
 * }
 * ```
 * @param tag The name of the element.
 * @param attrs The attributes of the element.
 * @param text The text value of the element.
 * @param child Writes the child elements of the element.
 */
fun XmlSerializer.writeElement(tag: String, attrs: Map<String, String> = mapOf(), text: String? = null, child: (XmlSerializer.() -> Unit)? = null) {
    startTag(null, tag)
    // XmlSerializer accepts attributes only directly after startTag, so they are written before
    // any text or children.
    attrs.forEach { (t, v) -> attribute(null, t, v) }
    text?.let { this.text(it) }
    child?.invoke(this)
    // Ends with the same tag that was opened, keeping nested calls balanced.
    endTag(null, tag)
}
