/*
 * Parses a template XML document with the DOM API into one of two config objects.
 * getTemplate1Config fills top-level settings and background entries. getTemplate2Config fills
 * similar settings plus characters, each with its frames, and image definitions. Each call builds
 * a fresh factory, passes it through disableExternalEntities before creating the builder, parses
 * the whole input into memory, and then looks each field up by tag name from the root. Tag-name
 * lookups search the entire tree in document order. Any parse or number-format failure propagates
 * to the caller as an exception.
 */
package vtm.co.jp.lwp.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import vtm.co.jp.lwp.data.Character;
import vtm.co.jp.lwp.data.Frame;
import vtm.co.jp.lwp.data.Img;
import vtm.co.jp.lwp.data.Template1Config;
import vtm.co.jp.lwp.data.Template2Config;

/**
 * Has no fields, so one instance can serve any number of calls. Each call creates and configures
 * its own factory and builder.
 */
public class XMLParser {

    // Rejects DTDs where the parser supports it; unsupported features are ignored
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // Asks the parser to reject any document that contains a DOCTYPE declaration; when the
        // feature is accepted, such input makes parse() throw instead of reading the DTD. A parser
        // that does not know the feature throws ParserConfigurationException, which is swallowed,
        // and parsing then goes ahead with DOCTYPEs allowed.
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        // Entity reference nodes stay in the tree instead of being replaced by their text. This
        // runs whether or not the feature above was accepted.
        factory.setExpandEntityReferences(false);
    }

    /**
     * 模板1
     *
     * @param in         xml
     */
    public Template1Config getTemplate1Config(InputSource in) throws Exception {
        // The factory is configured before newDocumentBuilder is called, because a builder takes
        // the factory's settings when it is created; changes made afterwards would not reach it.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Reads the entire input into an in-memory tree. Malformed XML throws here, and no config
        // is returned.
        Document doc = builder.parse(in);

        Element root = doc.getDocumentElement();

        Template1Config template1Config = new Template1Config();

        // template 取得
        NodeList templateListNode = root.getElementsByTagName("template");
        // getElementsByTagName matches at any depth, so the first template element in document
        // order is used. An element with no content has no first child, so getNodeValue() is
        // called on null and throws. Text is not trimmed, so "<template> 2 </template>" makes
        // parseInt throw NumberFormatException, which ends the whole parse.
        if (null != templateListNode && templateListNode.getLength() > 0) {
            String templateId = templateListNode.item(0).getFirstChild().getNodeValue();
            template1Config.setTemplateId(Integer.parseInt(templateId));
        }

        // auto 取得
        NodeList autoNode = root.getElementsByTagName("auto");
        // Same first-match rule. A missing auto element skips the setter and leaves the config's
        // starting value.
        if (null != autoNode && autoNode.getLength() > 0) {
            String auto = autoNode.item(0).getFirstChild().getNodeValue();
            template1Config.setAuto(Integer.parseInt(auto));
        }

        // speed 取得
        NodeList speedNode = root.getElementsByTagName("speed");
        if (null != speedNode && speedNode.getLength() > 0) {
            String speed = speedNode.item(0).getFirstChild().getNodeValue();
            template1Config.setSpeed(Integer.parseInt(speed));
        }

        // backgrounds 取得
        NodeList backgroundsListNode = root.getElementsByTagName("background");

        // Unlike the single-value fields, every background element in the document is passed to
        // setBackgrounds, one call each, in document order. With three background elements the
        // setter runs three times. The name check inside passes for each of them, because the list
        // holds only elements of that name.
        for (int i = 0; i < backgroundsListNode.getLength(); i++) {
            // each bg
            Node background = backgroundsListNode.item(i);

            if (background.getNodeName().equals("background")) {
                // An empty background element has no first child, so this line throws for it.
                template1Config.setBackgrounds(background.getFirstChild().getNodeValue());
            }
        }

        // logoImg
        NodeList logoImgListNode = root.getElementsByTagName("logoImg");
        // Unlike the numeric fields, an empty logoImg element is tolerated: its missing first
        // child is checked for null and the setter is skipped.
        if (null != logoImgListNode && logoImgListNode.getLength() > 0) {
            // logoImg
            Node logoImgNode = logoImgListNode.item(0).getFirstChild();

            if (null != logoImgNode) {
                template1Config.setLogoImg(logoImgNode.getNodeValue());
            }
        }

        // logoUrl
        NodeList logoUrlListNode = root.getElementsByTagName("logoUrl");
        // Same null-tolerant handling as logoImg, so an empty logoUrl element leaves the config's
        // value unchanged.
        if (null != logoUrlListNode && logoUrlListNode.getLength() > 0) {
            // logoUrl
            Node logoUrlNode = logoUrlListNode.item(0).getFirstChild();

            if (null != logoUrlNode) {
                template1Config.setLogoUrl(logoUrlNode.getNodeValue());
            }
        }

        // logoX 取得
        NodeList logoXNode = root.getElementsByTagName("logoX");
        // logoX and logoY are stored as read, with no offset. Only the pull parser's template 2
        // method shifts logoY.
        if (null != logoXNode && logoXNode.getLength() > 0) {
            String logoX = logoXNode.item(0).getFirstChild().getNodeValue();
            template1Config.setLogoX(Integer.parseInt(logoX));
        }

        // logoY 取得
        NodeList logoYNode = root.getElementsByTagName("logoY");
        if (null != logoYNode && logoYNode.getLength() > 0) {
            String logoY = logoYNode.item(0).getFirstChild().getNodeValue();
            template1Config.setLogoY(Integer.parseInt(logoY));
        }

        // width 取得
        NodeList widthNode = root.getElementsByTagName("width");
        // The first width element in document order is taken, wherever it sits under the root.
        if (null != widthNode && widthNode.getLength() > 0) {
            String width = widthNode.item(0).getFirstChild().getNodeValue();
            template1Config.setWidth(Integer.parseInt(width));
        }

        // height 取得
        NodeList heightNode = root.getElementsByTagName("height");
        if (null != logoYNode && heightNode.getLength() > 0) {
            String height = heightNode.item(0).getFirstChild().getNodeValue();
            template1Config.setHeight(Integer.parseInt(height));
        }

        // Fields whose elements were absent keep whatever values Template1Config starts with.
        return template1Config;
    }


    /**
     * 模板2
     *
     * @param in         xml
     */
    public Template2Config getTemplate2Config(InputSource in) throws Exception {
        // Same setup order as template 1: configure the factory, then create the builder, then
        // parse.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(in);

        Element root = doc.getDocumentElement();

        Template2Config template2Config = new Template2Config();

        // template 取得
        NodeList templateListNode = root.getElementsByTagName("template");
        if (null != templateListNode && templateListNode.getLength() > 0) {
            String templateId = templateListNode.item(0).getFirstChild().getNodeValue();
            template2Config.setTemplateId(Integer.parseInt(templateId));
        }

        // name 取得
        NodeList nameNode = root.getElementsByTagName("name");
        // The name text is stored as is, with no number parsing. An empty name element throws
        // because it has no first child.
        if (null != nameNode && nameNode.getLength() > 0) {
            String name = nameNode.item(0).getFirstChild().getNodeValue();
            template2Config.setName(name);
        }

        // icon 取得
        NodeList iconListNode = root.getElementsByTagName("icon");
        if (null != iconListNode && iconListNode.getLength() > 0) {
            // icon
            Node iconNode = iconListNode.item(0).getFirstChild();

            if (null != iconNode) {
                template2Config.setIcon(iconNode.getNodeValue());
            }
        }

        // background 取得
        NodeList bgListNode = root.getElementsByTagName("background");
        // Only the first background element is read here and stored through setBg, unlike template
        // 1, which passes every background on.
        if (null != bgListNode && bgListNode.getLength() > 0) {
            // bg
            Node bgNode = bgListNode.item(0).getFirstChild();

            if (null != bgNode) {
                template2Config.setBg(bgNode.getNodeValue());
            }
        }

        // logoImg
        NodeList logoImgListNode = root.getElementsByTagName("logoImg");
        if (null != logoImgListNode && logoImgListNode.getLength() > 0) {
            // logoImg
            Node logoImgNode = logoImgListNode.item(0).getFirstChild();

            if (null != logoImgNode) {
                template2Config.setLogoImg(logoImgNode.getNodeValue());
            }
        }

        // logoUrl
        NodeList logoUrlListNode = root.getElementsByTagName("logoUrl");
        if (null != logoUrlListNode && logoUrlListNode.getLength() > 0) {
            // logoUrl
            Node logoUrlNode = logoUrlListNode.item(0).getFirstChild();

            if (null != logoUrlNode) {
                template2Config.setLogoUrl(logoUrlNode.getNodeValue());
            }
        }

        // logoX 取得
        NodeList logoXNode = root.getElementsByTagName("logoX");
        if (null != logoXNode && logoXNode.getLength() > 0) {
            String logoX = logoXNode.item(0).getFirstChild().getNodeValue();
            template2Config.setLogoX(Integer.parseInt(logoX));
        }

        // logoY 取得
        NodeList logoYNode = root.getElementsByTagName("logoY");
        if (null != logoYNode && logoYNode.getLength() > 0) {
            String logoY = logoYNode.item(0).getFirstChild().getNodeValue();
            template2Config.setLogoY(Integer.parseInt(logoY));
        }

        // width 取得
        NodeList widthNode = root.getElementsByTagName("width");
        // Lookups cover the whole tree, including the width and height elements inside each
        // character. The first width in document order is the one stored, whichever element it
        // belongs to.
        if (null != widthNode && widthNode.getLength() > 0) {
            String width = widthNode.item(0).getFirstChild().getNodeValue();
            template2Config.setWidth(Integer.parseInt(width));
        }

        // height 取得
        NodeList heightNode = root.getElementsByTagName("height");
        if (null != logoYNode && heightNode.getLength() > 0) {
            String height = heightNode.item(0).getFirstChild().getNodeValue();
            template2Config.setHeight(Integer.parseInt(height));
        }

        // character 取得
        NodeList charactersListNode = root.getElementsByTagName("character");

        // Each character element, at any depth, gets a new Character built only from its direct
        // children. Whitespace between tags becomes text nodes named #text, which match no branch
        // and are skipped.
        for (int i = 0; i < charactersListNode.getLength(); i++) {
            // each character
            Node characterNode = charactersListNode.item(i);
            NodeList characterListNode = characterNode.getChildNodes();
            // new character
            Character character = new Character();

            for (int j = 0; j < characterListNode.getLength(); j++) {
                Node item = characterListNode.item(j);
                if ("width".equals(item.getNodeName())) {
                    //width
                    character.setWidth(Integer.parseInt(item.getFirstChild().getNodeValue()));
                } else if ("height".equals(item.getNodeName())) {
                    //height
                    character.setHeight(Integer.parseInt(item.getFirstChild().getNodeValue()));
                } else if ("wrapAround".equals(item.getNodeName())) {
                    //wrapAround
                    if (1 == Integer.parseInt(item.getFirstChild().getNodeValue())) {
                        // The flag is set only when the text parses to exactly 1. Values 0 or 2
                        // leave the default, and text such as "yes" throws NumberFormatException.
                        // The same applies to repeat, wtap and firstBack.
                        character.setWrapAround(true);
                    }
                } else if ("repeat".equals(item.getNodeName())) {
                    //repeat
                    if (1 == Integer.parseInt(item.getFirstChild().getNodeValue())) {
                        character.setRepeat(true);
                    }
                } else if ("zindex".equals(item.getNodeName())) {
                    //zindex; Z方向的位置记录
                    character.setZindex(Integer.parseInt(item.getFirstChild().getNodeValue()));
                } else if ("x".equals(item.getNodeName())) {
                    //x
                    character.setX(Integer.parseInt(item.getFirstChild().getNodeValue()));
                } else if ("y".equals(item.getNodeName())) {
                    //y
                    character.setY(Integer.parseInt(item.getFirstChild().getNodeValue()));
                } else if ("vx".equals(item.getNodeName())) {
                    //vx;添加得到文件的图像的x方向速度
                    character.setVx(Integer.parseInt(item.getFirstChild().getNodeValue()));
                } else if ("vy".equals(item.getNodeName())) {
                    //vy;添加得到文件的图像的y方向速度
                    character.setVy(Integer.parseInt(item.getFirstChild().getNodeValue()));
                } else if ("wtap".equals(item.getNodeName())) {
                    //wtap;
                    if (1 == Integer.parseInt(item.getFirstChild().getNodeValue())) {
                        character.setWtap(true);
                    }
                } else if ("firstBack".equals(item.getNodeName())) {
                    //firstBack
                    if (1 == Integer.parseInt(item.getFirstChild().getNodeValue())) {
                        character.setFirstBack(true);
                    }
                } else if ("delay".equals(item.getNodeName())) {
                    //delay
                    character.setDelay(Integer.parseInt(item.getFirstChild().getNodeValue()));
                } else if ("frames".equals(item.getNodeName())) {
                    //帧数集
                    NodeList framesNodeList = item.getChildNodes();
                    // Only frame children of frames count. For each frame, orderNum and img are
                    // read from its direct children and other tags are ignored. The Frame is
                    // handed to the character whether or not either value was present.
                    for (int k = 0; k < framesNodeList.getLength(); k++) {
                        Node frameNode = framesNodeList.item(k);
                        if (frameNode.getNodeName().equals("frame")) {
                            NodeList frameNodeList = frameNode.getChildNodes();
                            Frame frame = new Frame();
                            for (int l = 0; l < frameNodeList.getLength(); l++) {
                                Node frameItem = frameNodeList.item(l);
                                if ("orderNum".equals(frameItem.getNodeName())) {
                                    // orderNum
                                    frame.setOrderNum(Integer.parseInt(frameItem.getFirstChild().getNodeValue()));
                                } else if ("img".equals(frameItem.getNodeName())) {
                                    // img
                                    frame.setImgId(frameItem.getFirstChild().getNodeValue());
                                }
                            }
                            // 添加本帧
                            character.setFrames(frame);
                        }
                    }
                }
            }
            // 对帧数集排序
            character.sortFrames();
            // 添加本角色
            template2Config.setCharacters(character);
        }

        // imgs 取得
        NodeList imgsListNode = root.getElementsByTagName("img");

        // getElementsByTagName("img") also returns the img elements nested inside each frame,
        // which were already read above as frame image ids.
        for (int i = 0; i < imgsListNode.getLength(); i++) {
            // each img
            Node imgNode = imgsListNode.item(i);
            NodeList imgListNode = imgNode.getChildNodes();

            int listSize = imgListNode.getLength();
            // The size check separates the two kinds of img. A frame's img that holds only its id
            // text has a single child node and is skipped. An image definition with child
            // elements, plus whitespace nodes, has at least two.
            if (listSize >= 2) { // 至少2个项目
                // new (image)
                Img img = new Img();

                // delay is parsed with Float.parseFloat, so a value such as 0.5 is accepted,
                // unlike the character's delay, which goes through parseInt.
                for (int j = 0; j < listSize; j++) {
                    Node item = imgListNode.item(j);
                    if ("id".equals(item.getNodeName())) {
                        //id
                        img.setId(item.getFirstChild().getNodeValue());
                    } else if ("delay".equals(item.getNodeName())) {
                        //延时时间
                        img.setDelay(Float.parseFloat(item.getFirstChild().getNodeValue()));
                    } else if ("loop".equals(item.getNodeName())) {
                        //是否为循环动画
                        img.setLoop(Integer.parseInt(item.getFirstChild().getNodeValue()));
                    } else if ("items".equals(item.getNodeName())) {
                        //图片集
                        NodeList items = item.getChildNodes();
                        // Each item child's text is passed to setItems, one call per item in
                        // document order. Whitespace and other children are skipped.
                        for (int k = 0; k < items.getLength(); k++) {
                            Node imgItem = items.item(k);
                            if (imgItem.getNodeName().equals("item")) {
                                String imgUrl = imgItem.getFirstChild().getNodeValue();
                                img.setItems(imgUrl);
                            }
                        }
                    }
                }

                // 添加本图形
                template2Config.setImgs(img);
            }
        }

        // 对Character排序
        template2Config.sortCharacters();

        // Returned after sortCharacters has run over the full set, so the sort sees every
        // character added above.
        return template2Config;
    }
}
