#!/usr/bin/env python3
"""View-binding generator: writes one Java ViewBinding class per layout in src/main/res/layout*,
as Android's build does (a field per view with an android:id, camelCase names, nested bindings for
<include> tags with an id, inflate/bind/getRoot).

Usage: gen-bindings.py RES_DIR OUT_DIR SOURCE_ROOT [SOURCE_ROOT...] [--all-sources DIR] [--classes DIR]

  RES_DIR        src/main/res
  OUT_DIR        where the classes are written (a source root of the build)
  SOURCE_ROOT    the compiled sources (staged java, stubs): a view class must be declared there,
                 under --classes, or be a framework class, or the binding is not written
  --all-sources  src/main/java: a binding class already kept there is not generated again, and the
                 package a binding is imported from there (x.y.databinding.FooBinding) is the one
                 it is written in (default com.rallavex.pawfit.databinding)
  --classes      compiled library classes (the exploded AARs)

Layouts whose root is <layout> use data binding and are skipped (their classes are kept in the
source tree).
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
APP_PACKAGE = 'com.rallavex.pawfit'
FRAMEWORK_PACKAGES = ('android.widget.', 'android.view.', 'android.webkit.')
VIEW_PACKAGE_CLASSES = {'View', 'ViewGroup', 'ViewStub', 'TextureView', 'SurfaceView'}
WEBKIT_CLASSES = {'WebView'}


def camel(name, upper=False):
    parts = [p for p in re.split(r'_+', name) if p]
    out = ''.join(p[:1].upper() + p[1:] for p in parts)
    return out if upper else out[:1].lower() + out[1:]


def binding_name(layout):
    return camel(layout, upper=True) + 'Binding'


def qualify(tag):
    if '.' in tag:
        return tag
    if tag in VIEW_PACKAGE_CLASSES:
        return 'android.view.' + tag
    if tag in WEBKIT_CLASSES:
        return 'android.webkit.' + tag
    return 'android.widget.' + tag


def id_name(value):
    m = re.match(r'@\+?id/(\w+)$', value or '')
    return m.group(1) if m else None


def layout_name(value):
    m = re.match(r'@layout/(\w+)$', value or '')
    return m.group(1) if m else None


class Layout:
    def __init__(self, name, path):
        self.name = name
        tree = ET.parse(path)
        root = tree.getroot()
        self.data_binding = root.tag == 'layout'
        self.merge = root.tag == 'merge'
        self.root_type = 'android.view.View' if self.merge else qualify(self.tag_of(root))
        self.root_id = None if self.merge else id_name(root.get(ANDROID + 'id'))
        self.views = []     # (id, fqcn) for views below the root
        self.includes = []  # (id, layout)
        if not self.merge and not self.data_binding:
            for child in root:
                self.walk(child)
        elif self.merge:
            for child in root:
                self.walk(child)

    @staticmethod
    def tag_of(el):
        if el.tag == 'view':
            return el.get('class')
        return el.tag

    def walk(self, el):
        if el.tag == 'include':
            vid = id_name(el.get(ANDROID + 'id'))
            if vid:
                self.includes.append((vid, layout_name(el.get('layout'))))
            return
        if el.tag in ('fragment', 'requestFocus', 'tag'):
            return
        vid = id_name(el.get(ANDROID + 'id'))
        if vid:
            self.views.append((vid, qualify(self.tag_of(el))))
        for child in el:
            self.walk(child)


def declared_classes(roots):
    """FQCNs declared in the .kt/.java files under roots."""
    found = set()
    for root in roots:
        for dp, _, files in os.walk(root):
            for f in files:
                if not f.endswith(('.kt', '.java')):
                    continue
                try:
                    text = open(os.path.join(dp, f), encoding='utf-8', errors='replace').read()
                except OSError:
                    continue
                m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
                pkg = m.group(1) if m else ''
                for c in re.findall(r'\b(?:class|interface|object)\s+(\w+)', text):
                    found.add(pkg + '.' + c if pkg else c)
    return found


def imported_packages(all_sources):
    """binding class simple name -> package it is imported from."""
    pkgs = {}
    for dp, _, files in os.walk(all_sources):
        for f in files:
            if not f.endswith(('.kt', '.java')):
                continue
            text = open(os.path.join(dp, f), encoding='utf-8', errors='replace').read()
            for pkg, cls in re.findall(r'^\s*import\s+([\w.]+\.databinding)\.(\w+Binding)\b', text, re.M):
                pkgs.setdefault(cls, pkg)
    return pkgs


def render(layout, cls, pkg, r_class, include_classes):
    imports = {'android.view.LayoutInflater', 'android.view.View', 'android.view.ViewGroup',
               'androidx.annotation.NonNull', 'androidx.annotation.Nullable',
               'androidx.viewbinding.ViewBinding', r_class}
    fields = []  # (name, type fqcn, id, kind) kind: view | include | root
    for vid, fq in layout.views:
        fields.append((camel(vid), fq, vid, 'view'))
    for vid, inc in layout.includes:
        fields.append((camel(vid), include_classes[inc], vid, 'include'))
    if layout.root_id:
        fields.append((camel(layout.root_id), layout.root_type, layout.root_id, 'root'))
    seen = set()
    unique = []
    for f in sorted(fields, key=lambda f: f[0]):
        if f[0] not in seen:
            seen.add(f[0])
            unique.append(f)
    fields = unique
    if any(k != 'root' for _, _, _, k in fields):
        imports.add('androidx.viewbinding.ViewBindings')
    types = [layout.root_type] + [t for _, t, _, _ in fields]
    simple = {}
    for t in types:
        s = t.rsplit('.', 1)[-1]
        if simple.setdefault(s, t) == t and s != cls:
            imports.add(t)

    def short(t):
        s = t.rsplit('.', 1)[-1]
        return s if simple.get(s) == t and s != cls else t

    root_t = short(layout.root_type)
    r_simple = r_class.rsplit('.', 1)[-1]
    out = ['// Generated by scripts/gen-bindings.py from res/layout/%s.xml: do not edit.\n' % layout.name,
           'package %s;\n\n' % pkg]
    for imp in sorted(i for i in imports if i.rsplit('.', 1)[0] != pkg and '.' in i):
        out.append('import %s;\n' % imp)
    out.append('\npublic final class %s implements ViewBinding {\n' % cls)
    out.append('  @NonNull\n  private final %s rootView;\n\n' % root_t)
    for name, t, _, _ in fields:
        out.append('  @NonNull\n  public final %s %s;\n\n' % (short(t), name))
    params = ['@NonNull %s rootView' % root_t] + ['@NonNull %s %s' % (short(t), n) for n, t, _, _ in fields]
    out.append('  private %s(%s) {\n' % (cls, ', '.join(params)))
    out.append('    this.rootView = rootView;\n')
    for name, _, _, _ in fields:
        out.append('    this.%s = %s;\n' % (name, name))
    out.append('  }\n\n')
    out.append('  @Override\n  @NonNull\n  public %s getRoot() {\n    return rootView;\n  }\n\n' % root_t)
    if layout.merge:
        out.append('  @NonNull\n  public static %s inflate(@NonNull LayoutInflater inflater,\n'
                   '      @NonNull ViewGroup parent) {\n' % cls)
        out.append('    if (parent == null) {\n      throw new NullPointerException("parent");\n    }\n')
        out.append('    inflater.inflate(%s.layout.%s, parent);\n    return bind(parent);\n  }\n\n'
                   % (r_simple, layout.name))
    else:
        out.append('  @NonNull\n  public static %s inflate(@NonNull LayoutInflater inflater) {\n'
                   '    return inflate(inflater, null, false);\n  }\n\n' % cls)
        out.append('  @NonNull\n  public static %s inflate(@NonNull LayoutInflater inflater,\n'
                   '      @Nullable ViewGroup parent, boolean attachToParent) {\n' % cls)
        out.append('    View root = inflater.inflate(%s.layout.%s, parent, false);\n' % (r_simple, layout.name))
        out.append('    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n')
    out.append('  @NonNull\n  public static %s bind(@NonNull View rootView) {\n' % cls)
    lookups = [f for f in fields if f[3] != 'root']
    args = []
    body = []
    for name, t, vid, kind in fields:
        if kind == 'root':
            body.append('      %s %s = (%s) rootView;\n\n' % (short(t), name, short(t)))
            args.append(name)
        elif kind == 'view':
            body.append('      id = %s.id.%s;\n' % (r_simple, vid))
            body.append('      %s %s = ViewBindings.findChildViewById(rootView, id);\n' % (short(t), name))
            body.append('      if (%s == null) {\n        break missingId;\n      }\n\n' % name)
            args.append(name)
        else:
            body.append('      id = %s.id.%s;\n' % (r_simple, vid))
            body.append('      View %s = ViewBindings.findChildViewById(rootView, id);\n' % name)
            body.append('      if (%s == null) {\n        break missingId;\n      }\n' % name)
            body.append('      %s binding_%s = %s.bind(%s);\n\n' % (short(t), name, short(t), name))
            args.append('binding_' + name)
    ctor_args = ', '.join(['(%s) rootView' % root_t] + args)
    if lookups:
        out.append('    // The body of this method is generated in a way you would not otherwise write.\n'
                   '    // This is done to optimize the compiled bytecode for size and performance.\n')
        out.append('    int id;\n    missingId: {\n')
        out.extend(body)
        out.append('      return new %s(%s);\n    }\n' % (cls, ctor_args))
        out.append('    String missingId = rootView.getResources().getResourceName(id);\n'
                   '    throw new NullPointerException("Missing required view with ID: ".concat(missingId));\n')
    else:
        out.append('    if (rootView == null) {\n      throw new NullPointerException("rootView");\n    }\n')
        out.extend(b.replace('      ', '    ', 1) for b in body)
        out.append('    return new %s(%s);\n' % (cls, ctor_args))
    out.append('  }\n}\n')
    return ''.join(out)


def main(argv):
    opts = {'--all-sources': None, '--classes': None}
    pos = []
    it = iter(argv)
    for a in it:
        if a in opts:
            opts[a] = next(it)
        else:
            pos.append(a)
    res, out_dir, roots = pos[0], pos[1], pos[2:]
    layouts = {}
    for d in sorted(os.listdir(res)):
        if d != 'layout' and not d.startswith('layout-'):
            continue
        for f in sorted(os.listdir(os.path.join(res, d))):
            if f.endswith('.xml'):
                layouts.setdefault(f[:-4], os.path.join(res, d, f))
    parsed = {n: Layout(n, p) for n, p in layouts.items()}
    known = declared_classes(roots)
    kept = declared_classes([opts['--all-sources']]) if opts['--all-sources'] else set()
    kept_names = {k.rsplit('.', 1)[-1] for k in kept if k.endswith('Binding')}
    pkgs = imported_packages(opts['--all-sources']) if opts['--all-sources'] else {}
    classes_dir = opts['--classes']

    def available(fq):
        if fq.startswith(FRAMEWORK_PACKAGES) or fq in known:
            return True
        return bool(classes_dir) and os.path.exists(os.path.join(classes_dir, fq.replace('.', '/') + '.class'))

    def r_class_for(pkg):
        base = pkg.rsplit('.', 1)[0]
        if opts['--all-sources'] and os.path.exists(
                os.path.join(opts['--all-sources'], base.replace('.', '/'), 'R.java')):
            return base + '.R'
        return APP_PACKAGE + '.R'

    include_classes = {}
    for n in parsed:
        cls = binding_name(n)
        include_classes[n] = pkgs.get(cls, APP_PACKAGE + '.databinding') + '.' + cls
    # a binding is written when every view class is available and every included binding exists
    ok = {}
    for n, lay in parsed.items():
        types = [lay.root_type] + [t for _, t in lay.views]
        ok[n] = not lay.data_binding and all(available(t) for t in types) and \
            all(inc in parsed for _, inc in lay.includes)
    changed = True
    while changed:
        changed = False
        for n, lay in parsed.items():
            if not ok[n]:
                continue
            for _, inc in lay.includes:
                inc_cls = binding_name(inc)
                inc_ok = ok.get(inc) or (inc_cls in kept_names and include_classes[inc] in known)
                if not inc_ok:
                    ok[n] = False
                    changed = True
    for dp, _, files in os.walk(out_dir):
        for f in files:
            path = os.path.join(dp, f)
            with open(path, encoding='utf-8', errors='replace') as fh:
                stale = fh.readline().startswith('// Generated by scripts/gen-bindings.py')
            if stale:
                os.remove(path)
    written = skipped = 0
    for n, lay in sorted(parsed.items()):
        cls = binding_name(n)
        if cls in kept_names or lay.data_binding:
            continue
        if not ok[n]:
            skipped += 1
            continue
        pkg = include_classes[n].rsplit('.', 1)[0]
        d = os.path.join(out_dir, pkg.replace('.', '/'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, cls + '.java'), 'w') as fh:
            fh.write(render(lay, cls, pkg, r_class_for(pkg), include_classes))
        written += 1
    # The merged mapper that DataBindingUtil creates, as Android's build writes it for an app whose
    # sources hold a data-binding mapper.
    if APP_PACKAGE + '.DataBinderMapperImpl' in known:
        d = os.path.join(out_dir, 'androidx', 'databinding')
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'DataBinderMapperImpl.java'), 'w') as fh:
            fh.write('// Generated by scripts/gen-bindings.py\npackage androidx.databinding;\n\n'
                     'public class DataBinderMapperImpl extends MergedDataBinderMapper {\n'
                     '  DataBinderMapperImpl() {\n    addMapper(new %s.DataBinderMapperImpl());\n  }\n}\n'
                     % APP_PACKAGE)
    print('gen-bindings: %d binding classes written, %d waiting on view classes not in the build'
          % (written, skipped))


if __name__ == '__main__':
    main(sys.argv[1:])
